/*
 * Base BorderLayout panel for tab sections: open rebuilds content, update refreshes it, refresh
 * relayouts and repaints, reset is optional.
 */
package cytelio;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class TabComponent extends JPanel {
	public TabComponent() {
		super(new BorderLayout());
	}

	public abstract void open();
	public abstract void update();

	public void refresh() {
		revalidate();
		repaint();
	}

	public void reset() {
		return;
	}
}
