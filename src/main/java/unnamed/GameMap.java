/*
 * Builds a tile-matching board. The constructor picks one of two name lists by
 * GameScreen.musicMode, loads a random ".bin" layout through TileMapLoader and takes its static
 * tiles array as the grid. fillGrid then counts the nonzero cells, gives them tile values in pairs
 * and shuffles them, and publishes the board size in the static rows and cols. Callers read the
 * live array through getGrid and empty cells with clearCell, where zero marks an empty cell.
 */
package unnamed;

public final class GameMap {
    private byte mode;
    /**
     * Static, so building a new map replaces the value list of the previous one; it holds one
     * value per nonzero cell.
     */
    private static byte[] keys;
    private short[][] grid;
    private int keyIndex;
    private int count;
    int cellCount;
    public static int rows;
    public static int cols;
    private String[] tuNames;
    private String[] songNames;
    private static TileMapLoader loader;

    public GameMap(final int level) {
        this.mode = 0;
        this.grid = null;
        this.count = 0;
        this.cellCount = 0;
        this.tuNames = new String[]{"tu1", "tu2", "tu3", "tu4", "tu5", "tu6", "tu7", "tu8", "tu9", "tu10", "tu11", "tu12"};
        this.songNames = new String[]{"aixin", "chuanxin", "diaodai", "pibao", "xiongzhao", "zuichun"};
        GameMap.loader = new TileMapLoader();
        if (GameScreen.musicMode) {
            final int nextRandom = ImageUtil.nextRandom(this.tuNames.length);
            GameMap.loader.load("/" + this.tuNames[nextRandom] + ".bin");
        } else {
            final int nextRandom2 = ImageUtil.nextRandom(this.songNames.length);
            GameMap.loader.load("/" + this.songNames[nextRandom2] + ".bin");
        }
        // The grid is the same array object as TileMapLoader.tiles, so later writes through either
        // name change both.
        this.grid = TileMapLoader.tiles;
        this.fillGrid(level);
    }

    private void fillGrid(final int n) {
        for (int i = 0; i < this.grid.length; ++i) {
            for (int j = 0; j < this.grid[i].length; ++j) {
                if (this.grid[i][j] != 0) {
                    ++this.count;
                }
            }
        }
        this.cellCount = this.count;
        System.out.println(this.cellCount);
        GameMap.keys = new byte[this.cellCount];
        GameMap.rows = this.grid.length;
        GameMap.cols = this.grid[0].length;
        System.out.println(this.grid.length);
        System.out.println(this.grid[0].length);
        // Half as many values as cells are drawn; for level 3 each is nextRandom(min(11, 18)) + 1,
        // and every level of 10 or more uses bound 18.
        final byte[] array = new byte[GameMap.keys.length / 2];
        for (int n2 = 0; n2 < array.length; ++n2) {
            array[n2] = (byte)(ImageUtil.nextRandom(Math.min(n + 8, 18)) + 1);
        }
        // Each tile value appears twice so every cell has a matching partner
        for (int n3 = 0; n3 < GameMap.keys.length; ++n3) {
            // With 10 cells the half is 5, so keys becomes a0..a4 followed by a0..a4. With 11
            // cells keys[10] reuses a0, giving it three copies. With zero cells both loops are
            // skipped.
            GameMap.keys[n3] = array[n3 % (GameMap.keys.length / 2)];
        }
        for (int k = 0; k < this.grid.length; ++k) {
            for (int l = 0; l < this.grid[0].length; ++l) {
                if (this.grid[k][l] != 0) {
                    // Cells are filled in row-major order, so the pairs sit in predictable places
                    // until shuffle runs.
                    this.grid[k][l] = GameMap.keys[this.keyIndex];
                    ++this.keyIndex;
                }
            }
        }
        this.shuffle();
        System.gc();
    }

    public final void clearCell(final int i, final int i2, final byte b) {
        this.grid[i][i2] = 0;
    }

    /**
     * For each nonzero cell, swaps its value with another nonzero cell chosen at random, so the
     * set of values and thus every pair is kept and empty cells stay empty. Coordinates come from
     * nextRandomRange(1, rows - 1) and nextRandomRange(1, cols - 1) and are drawn again until they
     * hit a nonzero cell other than the current one.
     */
    public final void shuffle() {
        for (int i = 0; i < this.grid.length; ++i) {
            for (int j = 0; j < this.grid[0].length; ++j) {
                if (this.grid[i][j] != 0) {
                    final short n = this.grid[i][j];
                    int nextRandomRange;
                    int nextRandomRange2;
                    while (true) {
                        nextRandomRange = ImageUtil.nextRandomRange(1, this.grid.length - 1);
                        nextRandomRange2 = ImageUtil.nextRandomRange(1, this.grid[0].length - 1);
                        if (this.grid[nextRandomRange][nextRandomRange2] == 0) {
                            continue;
                        }
                        if (nextRandomRange == i && nextRandomRange2 == j) {
                            continue;
                        }
                        break;
                    }
                    this.grid[i][j] = this.grid[nextRandomRange][nextRandomRange2];
                    this.grid[nextRandomRange][nextRandomRange2] = n;
                }
            }
        }
    }

    public final short[][] getGrid() {
        return this.grid;
    }

    public final void setMode(final byte mode) {
        this.mode = mode;
    }
}
