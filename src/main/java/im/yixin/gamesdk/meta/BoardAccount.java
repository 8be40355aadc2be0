/*
 * Account plus a board score, null until setBoardScore is called. BigDecimal keeps the score exact
 * instead of rounding it through floating point.
 */
package im.yixin.gamesdk.meta;

import java.io.Serializable;
import java.math.BigDecimal;

public class BoardAccount extends Account implements Serializable {

    private static final long serialVersionUID = -4757858741333457630L;
    private BigDecimal boardScore;

    public BigDecimal getBoardScore() {
        return boardScore;
    }

    public void setBoardScore(BigDecimal boardScore) {
        this.boardScore = boardScore;
    }

}
