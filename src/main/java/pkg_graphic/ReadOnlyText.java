/*
 * Text area for display only: not editable, word-wrapped, with a transparent background.
 */
package pkg_graphic;

import javax.swing.JTextArea;

@SuppressWarnings("serial")
public class ReadOnlyText extends JTextArea {
	public ReadOnlyText() {
		setEditable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(false);
	}
}
