/*
 * Runs one session from start to exit, in name order. The logos come first, then the music prompt,
 * the title menu, sound, help and about, and last the exit entry. Each test leaves the title's
 * selection where the next one expects it, one entry further right.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1, 2, 3, 6 and 7: one game, from its start to its exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

	@Test
	public void a_job1_startShowsTheLogosThenTheMusicPrompt() throws Exception {
		start();
		assertEquals(2, screenState());
		awaitScreen(3);
		// The music prompt only comes after more than 60 logo frames.
		assertTrue(((Integer) get(screen(), "logoFrames")).intValue() > 60);
	}

	@Test
	public void b_job2_musicPromptYesPlaysTheTitleMusic() throws Exception {
		// Yes on the prompt starts /bg01.mid and opens the title (screen 1).
		press(LEFT_SOFT);
		assertEquals(1, screenState());
		assertTrue(canvas.musicOn);
		assertEquals("/bg01.mid", get(canvas, "nowPlayingFile"));
		assertNotNull(get(get(canvas, "soundPlayer"), "player"));
	}

	@Test
	public void c_job3_titleOpeningThenMenuWithSixEntries() throws Exception {
		// The title opens in state 4 and then shows the menu (state 0).
		assertEquals(4, titleState());
		awaitTitle(0);
		Object title = get(screen(), "titleScreen");
		// Left from entry 0 wraps to 5, and two presses right from 5 wrap to 1, so the menu has
		// six entries.
		press(LEFT);
		assertEquals(5, ((Byte) get(title, "selection")).intValue());
		press(RIGHT, RIGHT);
		assertEquals(1, ((Byte) get(title, "selection")).intValue());
	}

	@Test
	public void d_job2_soundSettingsTurnTheMusicOff() throws Exception {
		press(RIGHT, FIRE);
		assertEquals(1, titleState());
		press(LEFT, LEFT_SOFT);
		assertEquals(0, titleState());
		assertFalse(canvas.musicOn);
		// Turning music off drops the sound player.
		assertNull(get(canvas, "soundPlayer"));
	}

	@Test
	public void e_job6_helpAndAboutScrollTheirTexts() throws Exception {
		press(RIGHT, FIRE);
		assertEquals(2, titleState());
		await(() -> String.join("", TextRenderer.lines).contains("1键使用放大镜或者刷新道具"), 2000);
		int offset = MenuScreen.offsetY;
		nextFrame();
		// Help scrolls on its own: offsetY falls from one frame to the next.
		assertTrue(MenuScreen.offsetY < offset);
		press(RIGHT_SOFT, RIGHT, FIRE);
		assertEquals(3, titleState());
		await(() -> String.join("", TextRenderer.lines).equals(TextRenderer.aboutText.replace("\n", "")), 2000);
		press(RIGHT_SOFT);
		assertEquals(0, titleState());
	}

	@Test
	public void f_job7_exitEndsTheLoopAndTheMidlet() throws Exception {
		press(RIGHT, FIRE);
		// Exit stops the canvas loop, and the MIDlet is then destroyed.
		assertFalse(((Boolean) get(canvas, "running")).booleanValue());
		await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof main.Main), 3000);
	}
}
