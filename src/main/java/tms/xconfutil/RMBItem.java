package tms.xconfutil;

/**
 * A product the game sells for RMB, from one "id|name|price|count|pId" line of the engine's items.
 */
public class RMBItem {
	public final int id;
	public final String name;
	public final int price;
	public final int count;
	public final String pId;

	public RMBItem(int id, String name, int price, int count, String pId) {
		this.id = id;
		this.name = name;
		this.price = price;
		this.count = count;
		this.pId = pId;
	}
}
