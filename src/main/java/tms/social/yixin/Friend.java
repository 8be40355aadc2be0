package tms.social.yixin;

/**
 * A Yixin friend as the engine reads it from Social.initFriendList: uid, name, icon URL and
 * isPlaying (1 while in the game, else 0).
 */
public class Friend 
{
	public String uid;
	public String name;
	public String icon;
	public int isPlaying;

	public Friend(String uid, String name, String icon, int isPlaying)
	{
		this.uid		= uid;
		this.name		= name;
		this.icon		= icon;
		this.isPlaying	= isPlaying;
	}
}
