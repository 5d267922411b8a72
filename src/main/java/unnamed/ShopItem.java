/*
 * Plain holder for one item's name, description, price text, effect text, icon name, numeric cost
 * and count. Getters are public, but setters are package-private, so only classes in this package
 * fill it in.
 */
package unnamed;

public final class ShopItem
{

	private String name;
	private String description;
	private String priceText;
	private String effectText;
	private String iconName;
	private int cost;
	private int count;

	public final int getCost() {
		return this.cost;
	}

	public final String getEffect() {
		return this.effectText;
	}

	public final String getPriceText() {
		return this.priceText;
	}

	public final int getCount() {
		return this.count;
	}

	public final String getDescription() {
		return this.description;
	}

	public final String getName() {
		return this.name;
	}

	public final String getIcon() {
		return this.iconName;
	}

	final void setName(final String s) {
		this.name = s;
	}

	final void setDescription(final String s) {
		this.description = s;
	}

	final void setCount(final int n) {
		this.count = n;
	}

	final void setPriceText(final String s) {
		this.priceText = s;
	}

	final void setEffect(final String s) {
		this.effectText = s;
	}

	final void setCost(final int n) {
		this.cost = n;
	}

	final void setIcon(final String s) {
		this.iconName = s;
	}
}
