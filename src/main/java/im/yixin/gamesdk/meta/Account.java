/*
 * Serializable bean holding an account id, an avatar icon and a nickname as plain strings, each
 * null until its setter is called. BoardAccount and GameAccount extend it with extra fields.
 */
package im.yixin.gamesdk.meta;

import java.io.Serializable;

public class Account implements Serializable {
    private static final long serialVersionUID = 4685241035925010665L;
    private String             accountId;   // 用户accountId
    private String             icon;        // 用户头像
    private String             nick;        // 昵称

    public String getAccountId() {
        return accountId;
    }

    public String getIcon() {
        return icon;
    }

    public String getNick() {
        return nick;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

}
