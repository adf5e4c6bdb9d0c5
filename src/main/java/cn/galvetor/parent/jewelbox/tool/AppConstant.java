package cn.galvetor.parent.jewelbox.tool;

/**
 * PlayerMsg codes run 1 to 8 without gaps, so a new code needs an unused value.
 */
public class AppConstant {

  //播放的mes
    public class PlayerMsg {
        //播 放
        public final static int PLAY_MSG = 1;

        //暂 停
        public final static int PAUSE_MSG = 2;

        //停 止
        public final static int STOP_MSG = 3;
        //继 续
        public final static int CONTINUE_MSG = 4;
        //上 一 首
        public final static int PRIVIOUS_MSG = 5;

        //下 一 首
        public final static int NEXT_MSG = 6;

        public final static int PROGRESS_CHANGE = 7;
        public final static int PLAYING_MSG = 8;
    }
}
