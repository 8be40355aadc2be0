/*
 * Account with an in-game flag, false until setIngame changes it.
 */
package im.yixin.gamesdk.meta;

public class GameAccount extends Account {
    private static final long  serialVersionUID = -7148090554288780194L;
    private boolean ingame = false;

    // 是否在游戏中
    public boolean isIngame() {
        return ingame;
    }

    public void setIngame(boolean ingame) {
        this.ingame = ingame;
    }
}
