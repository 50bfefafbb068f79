package unnamed;

/**
 * A state of the game: code names it, step counts its progress.
 */
public class GameState {

    /** the menu; step 0 is neither 1 nor 2, so App.processState leaves it unchanged */
    public static final GameState MENU = new GameState(0, 0);

    public int code;
    public int step;

    /** The first state, at step 1. */
    public GameState() {
        this(0, 1);
    }

    private GameState(int code, int step) {
        this.code = code;
        this.step = step;
    }
}
