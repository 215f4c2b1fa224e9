/*
 * Holds the roulette state without Android dependencies: a 36-slot wheel of payout multipliers,
 * six bet counters, the coin count and the current slot. A round is doBet calls that move coins
 * into bets, then getForwardStep to advance the wheel, then doPay to pay the landed slot, clear
 * the bets and update the streak. Five qualifying wins in a row start a mode lasting ten payouts,
 * tracked by kakuhenCount, in which the wheel mostly stops on slot 0.
 */
package jp.zalvirio.retroroulette;

/**
 * ルーレットのゲームロジックです。
 * Handler, Messageに依存しません。
 *
 */
public class RouletteCore {

    /**
     * Indexes into bet; in doPay they pair in order with multipliers 2, 4, 6, 8, 10 and 30.
     */
    public static final int ODDS_TWO = 0;
    public static final int ODDS_FOUR = 1;
    public static final int ODDS_SIX = 2;
    public static final int ODDS_EIGHT = 3;
    public static final int ODDS_TEN = 4;
    public static final int ODDS_THIRTY = 5;

    /**
     * A normal spin advances BASE_FORWARD slots plus or minus up to 10.
     */
    private final int BASE_FORWARD = 100;
    private final int DEFAULT_COIN = 30;
    private final int KAKUHEN_START = 5;
    private final int KAKUHEN_BET = 2;
    private final int KAKUHEN_COUNT = 10;

    /**
     * ルーレットの数字
     */
    private int[] rouletteNum;

    /**
     * ベットの数値
     */
    private int[] bet;

    private int coinNum;
    private int currentPosition;
    private int kakuhenCount;
    /**
     * Number of consecutive qualifying wins; reaching KAKUHEN_START starts the mode.
     */
    private int renzoku;

    public RouletteCore()
    {
        gameInit();
    }

    private void gameInit(){
        // Slot values are the multipliers used by doPay; slots 17 and 35 hold 0 and pay nothing,
        // and only slot 0 holds 30.
        rouletteNum = new int[36];

        // これらの数値をつくってみる
        rouletteNum[0] = 30;rouletteNum[1] = 2 ;rouletteNum[2] = 8 ;rouletteNum[3] = 4 ;rouletteNum[4] = 2 ;rouletteNum[5] = 10;
        rouletteNum[6] = 2 ;rouletteNum[7] = 4 ;rouletteNum[8] = 8 ;rouletteNum[9] = 2 ;rouletteNum[10] = 6 ;rouletteNum[11] = 2;
        rouletteNum[12] = 4;rouletteNum[13] = 10;rouletteNum[14] = 2;rouletteNum[15] = 4;rouletteNum[16] = 6;rouletteNum[17] = 0;
        rouletteNum[18] = 4;rouletteNum[19] = 8 ;rouletteNum[20] = 2;rouletteNum[21] = 6;rouletteNum[22] = 2;rouletteNum[23] = 4;
        rouletteNum[24] = 2;rouletteNum[25] = 10;rouletteNum[26] = 2;rouletteNum[27] = 6;rouletteNum[28] = 4;rouletteNum[29] = 2;
        rouletteNum[30] = 8;rouletteNum[31] = 2 ;rouletteNum[32] = 8;rouletteNum[33] = 2;rouletteNum[34] = 4;rouletteNum[35] = 0;

        currentPosition = 0;

        bet = new int[6];
        coinNum = DEFAULT_COIN;
        for(int i=0;i<6;i++){
            bet[i] = 0;
        }

        kakuhenCount = 0;
        renzoku = 0;
    }

    public int getForwardStep(){
        int ret = 0;
        // 確変中か否か
        if(kakuhenCount != 0)
        {
            // round(random*10) gives 0 to 10, with the two ends half as likely, so decision < 8
            // happens about 75% of the time.
            int decision = (int) Math.round(Math.random() * 10);
            if(decision < 8) {
                // 108 is three full turns, so the wheel always stops on slot 0: from slot 10 it
                // moves 98.
                ret = 108 - currentPosition;
                currentPosition = 0;
            }else{
                // direction is 0 or 1 with about equal chance and picks the sign of a 0 to 10
                // offset.
                int direction = (int) Math.round(Math.random() * 1);
                int step = (int) Math.round(Math.random() * 10);
                step = (direction == 0) ? step : -(step);
                ret = BASE_FORWARD + step;
                currentPosition = (currentPosition + ret) % 36;
            }
        }else{
            int direction = (int) Math.round(Math.random() * 1);
            int step =(int) Math.round(Math.random() * 10);
            step = (direction==0) ? step : -(step);
            ret = BASE_FORWARD + step;

            // From slot 5 a step of 103 gives (5 + 103) % 36 = 0.
            currentPosition = (currentPosition + ret) % 36;
        }
        return ret;
    }


    /**
     * 該当球に該当ベットがされていれば倍率がかかる形になる
     */
    public int doPay(){
        // Bets were deducted in doBet, so the value returned is the gross payout: 3 coins on index
        // 1 landing on a 4 returns 12.
        int oldCoinNum = coinNum;
        switch(rouletteNum[currentPosition]) {
            case 2:
                coinNum += bet[0] * 2;
                break;
            case 4:
                coinNum += bet[1] * 4;
                break;
            case 6:
                coinNum += bet[2] * 6;
                break;
            case 8:
                coinNum += bet[3] * 8;
                break;
            case 10:
                coinNum += bet[4] * 10;
                break;
            case 30:
                coinNum += bet[5] * 30;
                break;
        }
        // ベットしてた数を計上し、ひとつでもベットされてた場合別処理
        int betNum = 0;
        // betNum counts bet kinds that held coins, not coins, and the same pass clears every bet.
        for(int i=0;i<6;i++){
            if(bet[i] != 0) {
                betNum++;
            }
            //ベット情報を全部消しこむ
            bet[i] = 0;
        }
        // 連続で２枚ずつベット時のみカウント、それ以外のときはkakuhenCount
        if(oldCoinNum < coinNum && kakuhenCount == 0 && betNum <= KAKUHEN_BET){
            // The streak grows only on a paying spin outside the mode with at most two bet kinds.
            // Any other payout resets it, so it stays 0 throughout the mode.
            renzoku++;
        }else{
            renzoku = 0;
        }
        // 確変中の場合stayの時はカウントとまるので下記だけ
        if(kakuhenCount > 0){
            kakuhenCount--;
        }
        //連チャン数のみがrenzokuに
        if(renzoku==KAKUHEN_START){
            // Reaching exactly 5 starts ten payouts of the mode; because the streak resets during
            // it, the next start needs five fresh wins after it ends.
            kakuhenCount=KAKUHEN_COUNT;
        }
        // 増減したコイン数を返す。
        return coinNum-oldCoinNum;
    }

    public int doBet(int number){
        int ret = 0;
        // Each kind holds at most 4 coins and costs one coin per call; number must be 0 to 5 or
        // the array access throws. Returns 0 when refused.
        if( bet[number]<=3 && coinNum>=1) {
            bet[number] += 1;
            coinNum -= 1;
            ret = bet[number];
        }
        return ret;
    }

    public int getBet(int num){
        int ret = 0;
        // Out-of-range indexes read as 0 instead of throwing.
        if(0 <= num && num <=5) {
            ret = bet[num];
        }
        return ret;
    }

    public boolean isBetting(){
        boolean ret = false;
        for(int i=0;i<6;i++){

            if(bet[i] != 0) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public void resetGame(){
        // Restores coins and clears bets, but leaves the position, streak and kakuhenCount
        // unchanged.
        coinNum = DEFAULT_COIN;
        for(int i=0;i<6;i++){
            bet[i] = 0;
        }
    }



    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getKakuhenCount() {
        return kakuhenCount;
    }

    public void setKakuhenCount(int kakuhenCount) {
        this.kakuhenCount = kakuhenCount;
    }
}
