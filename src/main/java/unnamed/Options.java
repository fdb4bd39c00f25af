package unnamed;

final class Options {
    // Cells still to clear in the current board stage; 0 wins the stage.
    static int cellsToClear;
    // Set while the game plays itself (auto play).
    static boolean solverEnabled;
}
