/*
 * Global static slots: the game, created when the class loads, and the main window, which main
 * assigns.
 */
package pkg_core;

import jallenor.Game;

public class HardInfo {
	public static Game game = new Game();
	public static MainWindow window;
}
