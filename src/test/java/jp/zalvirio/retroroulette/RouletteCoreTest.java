/*
 * Tests RouletteCore on its own, with no Android host: betting, the payout of each cell, the bonus
 * run and the spin step. CELLS is the table that payouts are checked against, and JobsTest also
 * uses it to predict a spin's win from the saved last position. The play helper always stops on
 * cell 1, so the numbers bet decide whether a play wins or loses.
 */
package jp.zalvirio.retroroulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of the wheel that the spin, bet and bonus jobs rest on. */
public class RouletteCoreTest {

    /** The value of each of the 36 cells, from the top clockwise; 0 pays nothing. */
    static final int[] CELLS = {30, 2, 8, 4, 2, 10, 2, 4, 8, 2, 6, 2, 4, 10, 2, 4, 6, 0,
            4, 8, 2, 6, 2, 4, 2, 10, 2, 6, 4, 2, 8, 2, 8, 2, 4, 0};

    @Test
    public void betIsCappedAtFourAndNeedsACoin() {
        // A new core holds 30 coins. doBet returns the new bet on that number, or 0 when the bet
        // is refused and no coin is taken.
        RouletteCore core = new RouletteCore();
        assertFalse(core.isBetting());
        for (int i = 1; i <= 4; i++) {
            assertEquals(i, core.doBet(RouletteCore.ODDS_SIX));
        }
        assertEquals(0, core.doBet(RouletteCore.ODDS_SIX));
        assertEquals(4, core.getBet(RouletteCore.ODDS_SIX));
        assertEquals(26, core.getCoinNum());
        assertTrue(core.isBetting());

        // With no coins left, a bet is refused and nothing is recorded.
        core.setCoinNum(0);
        assertEquals(0, core.doBet(RouletteCore.ODDS_TWO));
        assertEquals(0, core.getBet(RouletteCore.ODDS_TWO));
    }

    @Test
    public void eachCellPaysItsValueTimesTheBetOnIt() {
        for (int cell = 0; cell < 36; cell++) {
            RouletteCore core = new RouletteCore();
            core.setCurrentPosition(cell);
            // Two coins on each of the six numbers leave 30 minus 12, which is 18; the stop cell
            // pays its value times the two coins on its number, so cell 0 gives 18 + 60 = 78.
            for (int number = 0; number < 6; number++) {
                core.doBet(number);
                core.doBet(number);
            }
            assertEquals("cell " + cell, 2 * CELLS[cell], core.doPay());
            assertEquals(18 + 2 * CELLS[cell], core.getCoinNum());
            assertFalse(core.isBetting());
        }
    }

    /** Bets on the given numbers and pays on cell 1, a 2x cell: a win when 2 is among them. */
    static void play(RouletteCore core, int... numbers) {
        for (int number : numbers) {
            core.doBet(number);
        }
        core.setCurrentPosition(1);
        core.doPay();
    }

    @Test
    public void fiveWinsInARowOnAtMostTwoNumbersGiveTenBonusSpins() {
        RouletteCore core = new RouletteCore();
        // Four wins on 2 and 30 and a fifth on 2 alone make five wins in a row on at most two
        // numbers, which sets 10 bonus spins.
        for (int i = 0; i < 4; i++) {
            play(core, RouletteCore.ODDS_TWO, RouletteCore.ODDS_THIRTY);
        }
        assertEquals(0, core.getKakuhenCount());
        play(core, RouletteCore.ODDS_TWO);
        assertEquals(10, core.getKakuhenCount());
        // A bet on 4 loses on the 2x cell but still uses one bonus spin, leaving 9.
        play(core, RouletteCore.ODDS_FOUR);
        assertEquals(9, core.getKakuhenCount());

        // Three numbers in a spin never build the run, even across five wins.
        RouletteCore three = new RouletteCore();
        for (int i = 0; i < 5; i++) {
            play(three, RouletteCore.ODDS_TWO, RouletteCore.ODDS_FOUR, RouletteCore.ODDS_SIX);
        }
        assertEquals(0, three.getKakuhenCount());

        // Four wins, a loss and then a win leave the run at one, so no bonus starts.
        RouletteCore broken = new RouletteCore();
        for (int i = 0; i < 4; i++) {
            play(broken, RouletteCore.ODDS_TWO);
        }
        play(broken, RouletteCore.ODDS_FOUR);
        play(broken, RouletteCore.ODDS_TWO);
        assertEquals("a loss starts the run again", 0, broken.getKakuhenCount());
    }

    @Test
    public void spinsGoNinetyToOneHundredTenCellsAndBonusSpinsMostlyToThe30Cell() {
        RouletteCore core = new RouletteCore();
        for (int i = 0; i < 200; i++) {
            int from = core.getCurrentPosition();
            // getForwardStep also moves the position, wrapping modulo 36: from cell 20, a step of
            // 100 lands on 120 % 36 = 12.
            int step = core.getForwardStep();
            assertTrue(step >= 90 && step <= 110);
            assertEquals((from + step) % 36, core.getCurrentPosition());
        }

        core.setKakuhenCount(10);
        int on30 = 0;
        for (int i = 0; i < 200; i++) {
            int from = core.getCurrentPosition();
            int step = core.getForwardStep();
            assertEquals((from + step) % 36, core.getCurrentPosition());
            // Cell 0 is the 30x cell, CELLS[0].
            if (core.getCurrentPosition() == 0) {
                on30++;
            }
        }
        // Three in four go to the 30x cell; fewer than 120 of 200 is all but impossible.
        assertTrue(on30 + " of 200", on30 >= 120);
    }
}
