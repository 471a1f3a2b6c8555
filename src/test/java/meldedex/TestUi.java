package meldedex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the program's window as a user does: menus, file dialogs and message dialogs.
 */
final class TestUi {

	/** Starts the program as main does, with an optional file or directory argument. */
	static MeldeDex start(String arg) throws Exception {
		onEdt(() -> MeldeDex.main(arg == null ? new String[0] : new String[] {arg}));
		// invokeAndWait queues behind events already posted, so anything main left for invokeLater
		// has run when this returns.
		onEdt(() -> null); // lets a deferred file load run
		return MeldeDex.editor();
	}

	static void close() throws Exception {
		onEdt(() -> {
			// This closes dialogs too, so a dialog left open by a failed test does not outlive the
			// class.
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	interface EdtAction {
		void run() throws Exception;
	}

	/** Runs the code on the event thread and waits for it; its failures are rethrown here. */
	static void onEdt(EdtAction action) throws Exception {
		onEdt(() -> {
			action.run();
			return null;
		});
	}

	/**
	 * Swing's invokeAndWait throws an Error when called on the event thread, so these helpers must
	 * be called from the test thread.
	 */
	static <T> T onEdt(Callable<T> action) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(action.call());
				} catch (Exception e) {
					// The Runnable cannot throw checked exceptions, so they are wrapped here and
					// unwrapped below.
					throw new RuntimeException(e);
				}
			});
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// A RuntimeException the action throws with an Exception as its cause is also
			// unwrapped to that cause.
			if (cause instanceof RuntimeException && cause.getCause() instanceof Exception)
				throw (Exception) cause.getCause();
			// An AssertionError from the action reaches the caller wrapped in a RuntimeException.
			throw cause instanceof Exception ? (Exception) cause : new RuntimeException(cause);
		}
		return result.get();
	}

	/** Chooses the menu item at the path, e.g. "File", "Save"; it runs later on the event thread, so its dialogs can be answered. */
	static void click(String... path) throws Exception {
		JMenuItem item = onEdt(() -> {
			JMenuBar bar = MeldeDex.editor().getJMenuBar();
			JMenuItem current = null;
			for (int i = 0; i < bar.getMenuCount(); i++) {
				// No break is used, so of several top-level menus with the same text the last one
				// is chosen.
				if (bar.getMenu(i).getText().equals(path[0]))
					current = bar.getMenu(i);
			}
			for (int p = 1; p < path.length && current != null; p++) {
				// Every item on the path before the last must be a JMenu, or this cast throws.
				JMenu menu = (JMenu) current;
				current = null;
				for (int i = 0; i < menu.getItemCount(); i++) {
					// getItem gives null for a separator.
					if (menu.getItem(i) != null && menu.getItem(i).getText().equals(path[p]))
						current = menu.getItem(i);
				}
			}
			if (current == null)
				throw new AssertionError("No menu item " + String.join(" > ", path));
			return current;
		});
		// A modal dialog would block inside doClick, so the click is posted and this thread
		// returns to answer it.
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Waits for the showing dialog that holds a component of the type. */
	static <T extends Component> T waitFor(Class<T> type) throws Exception {
		// This waits about 30 s, 300 × 100 ms, before failing.
		for (int i = 0; i < 300; i++) {
			T found = onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (type.isInstance(w) && w.isShowing())
						return type.cast(w);
					if (w instanceof JDialog && w.isShowing()) {
						T c = find(((JDialog) w).getContentPane(), type);
						if (c != null)
							return c;
					}
				}
				return null;
			});
			if (found != null)
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("No dialog with " + type.getSimpleName());
	}

	static <T extends Component> T find(Container parent, Class<T> type) {
		// The search is depth-first, includes the container itself, and returns the first match.
		if (type.isInstance(parent))
			return type.cast(parent);
		for (Component c : parent.getComponents()) {
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Unlike find, findAll leaves out the container itself.
	 */
	static <T extends Component> List<T> findAll(Container parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(findAll((Container) c, type));
		}
		return found;
	}

	/** Answers the file dialog with the file. */
	static void chooseFile(File file) throws Exception {
		JFileChooser chooser = waitFor(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Answers the message or option dialog with the value and returns its message. */
	static Object answer(Object value) throws Exception {
		JOptionPane pane = waitFor(JOptionPane.class);
		return onEdt(() -> {
			Object message = pane.getMessage();
			// Setting the value closes a dialog shown by JOptionPane's show methods, which then
			// return this value.
			pane.setValue(value);
			return message;
		});
	}

	/** Answers an input dialog with the text and returns its message. */
	static Object answerInput(String text) throws Exception {
		JOptionPane pane = waitFor(JOptionPane.class);
		return onEdt(() -> {
			// The input is set before the value, because setting the value closes the dialog,
			// which then reads the input.
			pane.setInputValue(text);
			pane.setValue(JOptionPane.OK_OPTION);
			return pane.getMessage();
		});
	}

	/** Chooses the item of the pane's popup menu, as a right click on the row of its table offers it. */
	static void clickPopup(AbstractMeldeDexEditorPanel pane, int row, String text) throws Exception {
		JMenuItem item = onEdt(() -> {
			Rectangle cell = pane.getTable().getCellRect(row, 0, true);
			// This is a press with the popup-trigger flag set, for button 3, one pixel inside the
			// first cell of the row.
			MouseEvent click = new MouseEvent(pane.getTable(), MouseEvent.MOUSE_PRESSED, 0, 0, cell.x + 1, cell.y + 1, 1,
					true, MouseEvent.BUTTON3);
			for (Component c : pane.getPopupMenu(click).getComponents()) {
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text))
					return (JMenuItem) c;
			}
			throw new AssertionError("No popup menu item " + text);
		});
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Waits until the dialog showing the component has closed. */
	static void waitClosed(JComponent component) throws Exception {
		// This gives up silently after about 30 s, unlike waitFor, which fails.
		for (int i = 0; i < 300 && onEdt(component::isShowing); i++)
			Thread.sleep(100);
	}
}
