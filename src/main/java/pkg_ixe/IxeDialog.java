/*
 * Shows a modal information box with the given title, parented to the main window.
 */
package pkg_ixe;

import javax.swing.JOptionPane;

import pkg_core.HardInfo;

public class IxeDialog {
	public static void msg(String title, String text) {
		JOptionPane.showMessageDialog(HardInfo.window, text, title, JOptionPane.INFORMATION_MESSAGE);
	}
}
