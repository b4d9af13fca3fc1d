/*
 * Each instance builds one ViewPanelMain and finds its table, model, drawing panel, both list
 * areas and the file header label by searching the Swing component tree. Tests act like a user:
 * text is set and then a key release is sent to the listeners, names go in through the table's
 * cell editor, and mouse events go straight to the drawing panel at computed cell centres. press
 * clicks a button on the event thread, answers each modal dialog the click opens, and then waits
 * until the click handler returns. image draws either the screen view or print page 0 into a
 * 600x720 picture so tests can count pixels.
 */
package dorrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Test-Hilfe: ein ViewPanelMain, wie das Programm es baut; Bedienelemente werden über den
 * Komponenten-Baum gefunden, Dialoge beantwortet.
 */
final class Gui {
    /**
     * The fields are set up from top to bottom, so the panel exists before any lookup and table is
     * found before model casts its table model; if a lookup finds nothing, it gives null and the
     * first use of that field throws.
     */
    final ViewPanelMain panel = new ViewPanelMain();
    final JTable table = find(panel, JTable.class, t -> true);
    /**
     * The cast requires the table's model to be a Model; otherwise building a Gui throws
     * ClassCastException.
     */
    final Model model = (Model) table.getModel();
    final ViewPanelDraw draw = find(panel, ViewPanelDraw.class, d -> true);
    /**
     * The titles are matched by prefix because the panel adds a count to them, as in "Verbotene
     * Gruppen (z.B: 1,4,7) = 3".
     */
    final JTextArea forbidden = area("Verbotene Gruppen");
    final JTextArea allowed = area("Erwünschte Partner");
    final JLabel header = find(panel, JLabel.class, l -> l.getText().startsWith("Datei:"));

    /**
     * Depth-first search in child order: each child is tested before its own children are
     * searched, and the first match wins. root itself is never tested, and null means no match
     * anywhere below it.
     */
    static <T> T find(Container root, Class<T> type, Predicate<T> p) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container) {
                T t = find((Container) c, type, p);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Knopf, Checkbox oder Radio nach Text oder Anfang des Tooltips. */
    AbstractButton button(String s) {
        // Because && binds tighter than ||, the null check protects only the tooltip branch.
        // Either an exact text or a tooltip prefix counts, and the first button in tree order
        // wins.
        return find(panel, AbstractButton.class, b -> s.equals(b.getText())
                || b.getToolTipText() != null && b.getToolTipText().startsWith(s));
    }

    private JTextArea area(String title) {
        // The scroll pane is found by the start of its TitledBorder title, and the JTextArea is
        // the viewport's view; this throws if no pane matches.
        JScrollPane s = find(panel, JScrollPane.class, p -> p.getBorder() instanceof TitledBorder
                && ((TitledBorder) p.getBorder()).getTitle().startsWith(title));
        return (JTextArea) s.getViewport().getView();
    }

    /**
     * Reads the title from the nearest enclosing JScrollPane. For the table this gives
     * "Namensliste (n)"; if that pane's border is not a TitledBorder, the cast throws.
     */
    static String title(Component c) {
        JScrollPane s = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, c);
        return ((TitledBorder) s.getBorder()).getTitle();
    }

    /** Tippt den Text ein: die Taste wird losgelassen, wenn er im Feld steht. */
    static void type(JTextArea a, String text) {
        // The text is set first so that listeners already see the complete text when the release
        // arrives. No press or typed event is sent, and the call runs on the caller's thread.
        a.setText(text);
        for (KeyListener l : a.getKeyListeners()) {
            l.keyReleased(new KeyEvent(a, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, KeyEvent.CHAR_UNDEFINED));
        }
    }

    /** Trägt Nachname und Vorname über den Zellen-Editor der Tabelle ein. */
    void name(int row, String nachname, String vorname) {
        // Column 1 holds the surname and column 2 the first name; column 0 is left alone.
        edit(row, 1, nachname);
        edit(row, 2, vorname);
    }

    private void edit(int row, int col, String text) {
        // The edit must start successfully. The editor has to be a JTextField, and stopCellEditing
        // commits the text to the model.
        assertTrue(table.editCellAt(row, col));
        ((JTextField) table.getEditorComponent()).setText(text);
        table.getCellEditor().stopCellEditing();
    }

    /** Mitte der Zelle auf dem Bildschirm (Sicht 1). */
    static int px(int col) {return 95 + 40 * col;}
    /**
     * Cells are 40 pixels square and the centre of index 0 is at 95, so for example row 2 gives y
     * = 95 + 80 = 175 and column 5 gives x = 295.
     */
    static int py(int row) {return 95 + 40 * row;}

    void mouse(int id, int button, int x, int y) {
        // dispatchEvent delivers the event synchronously on the calling thread. The modifiers are
        // 0, the click count is 1 and it is not a popup trigger, so listeners can only tell the
        // buttons apart through getButton.
        draw.dispatchEvent(new MouseEvent(draw, id, 0, 0, x, y, 1, false, button));
    }

    void leftClick(int row, int col) {
        // Only a press is sent; no release or click follows.
        mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, px(col), py(row));
    }

    /** Rechte Maustaste auf einer Zelle drücken, ziehen und auf einer anderen loslassen. */
    void rightDrag(int r1, int c1, int r2, int c2) {
        // The drag and the release both happen at the target cell's centre.
        mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, px(c1), py(r1));
        mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON3, px(c2), py(r2));
        mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, px(c2), py(r2));
    }

    /** Sitzplätze anlegen, Namen eintragen und generieren. */
    void plan(String[] names, int[]... seats) throws Exception {
        // Each given cell gets one left click, which the job04 test shows turns an empty cell
        // (code 0) into a seat (code 1).
        for (int[] s : seats) leftClick(s[0], s[1]);
        for (int i = 0; i < names.length; i++) {
            // Each name must be "Vorname Nachname" with a single space: with one word the index 1
            // access throws, and any third word is dropped. Row i gets the i-th name.
            String[] vornameNachname = names[i].split(" ");
            name(i, vornameNachname[1], vornameNachname[0]);
        }
        // Generation goes through press, so it runs on the event thread and this method returns
        // only after it has finished.
        press(button("Sitzplan generieren"));
    }

    /** Bildschirm-Zeichnung (paper=false) oder Druckseite 0 als Bild. */
    BufferedImage image(boolean paper) throws Exception {
        // The picture is filled white first, because a new RGB image starts black and every pixel
        // would then count as dark.
        BufferedImage img = new BufferedImage(600, 720, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 720);
        if (paper) {
            // Page 0 in the default PageFormat must exist; the drawing goes straight onto the
            // image.
            assertEquals(Printable.PAGE_EXISTS, draw.print(g, new PageFormat(), 0));
        } else {
            // The panel is never laid out in a frame, so it gets its size here before paint.
            draw.setSize(600, 720);
            draw.paint(g);
        }
        g.dispose();
        return img;
    }

    /** Zahl der Pixel im Rechteck, deren Farbe passt. */
    static int count(BufferedImage img, int x, int y, int w, int h, Predicate<Color> p) {
        // Scans x to x+w-1 and y to y+h-1; a rectangle that reaches outside the image throws.
        int n = 0;
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                if (p.test(new Color(img.getRGB(i, j)))) n++;
            }
        }
        return n;
    }

    /**
     * All three channels must be below 100, so grey, red and blue lines do not count as dark.
     */
    static boolean dark(Color c) {return c.getRed() < 100 && c.getGreen() < 100 && c.getBlue() < 100;}

    /**
     * Drückt den Knopf auf dem Event-Thread und beantwortet die modalen Dialoge, die er öffnet, der
     * Reihe nach; kehrt zurück, wenn die Aktion fertig ist.
     */
    @SafeVarargs
    static void press(AbstractButton b, Consumer<JDialog>... answers) throws Exception {
        // invokeLater instead of invokeAndWait keeps the test thread free, because a modal dialog
        // blocks doClick until it is answered. The latch is counted down in finally so that a
        // throwing click still ends the final wait.
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {b.doClick(0);} finally {done.countDown();}
        });
        for (Consumer<JDialog> a : answers) {
            JDialog dialog = null;
            // Polls every 50 ms for up to 20 s and takes the last showing JDialog in getWindows
            // order. This relies on the previous answer having closed its dialog; otherwise the
            // same dialog would be found again.
            for (long end = System.currentTimeMillis() + 20000; dialog == null; Thread.sleep(50)) {
                assertTrue("kein Dialog", System.currentTimeMillis() < end);
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
                }
            }
            JDialog d = dialog;
            // The answer runs on the event thread, and the loop waits for it before looking for
            // the next dialog.
            SwingUtilities.invokeAndWait(() -> a.accept(d));
        }
        // Once every answer is given, the click handler must return within 20 s.
        assertTrue("Aktion endet nicht", done.await(20, TimeUnit.SECONDS));
    }

    static Consumer<JDialog> choose(File file) {
        return d -> {
            // Sets the file and approves it, just as if the user had typed a name and confirmed.
            JFileChooser fc = find(d.getContentPane(), JFileChooser.class, f -> true);
            fc.setSelectedFile(file);
            fc.approveSelection();
        };
    }

    /** Beantwortet ein JOptionPane; Titel und Meldung landen in seen. */
    static Consumer<JDialog> answer(int option, StringBuilder seen) {
        return d -> {
            JOptionPane op = find(d.getContentPane(), JOptionPane.class, o -> true);
            // seen gets "title|message", and several answers add to the same builder without a
            // separator between them.
            seen.append(d.getTitle()).append('|').append(op.getMessage());
            // Setting the value is what pressing that option's button does.
            op.setValue(option);
        };
    }
}
