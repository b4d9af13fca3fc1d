/*
 * Each test checks one program feature through the panel and has its own Gui, because JUnit makes
 * a new instance for every test method. Results are read from table cells, from counts in titled
 * borders, from the Model's room getters, and from pixel counts on images drawn through Gui.image.
 * Files go into a TemporaryFolder that exists only for that one test.
 */
package dorrefen;

import static dorrefen.Gui.choose;
import static dorrefen.Gui.count;
import static dorrefen.Gui.press;
import static dorrefen.Gui.title;
import static dorrefen.Gui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Ein Test je Aufgabe des Programms (../shared/JOBS.md), durch das ViewPanelMain. */
public class JobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Gui gui = new Gui();
    private final Model model = gui.model;

    @Test
    public void job01Start() throws Exception {
        // Starts the real program; the frame is found among the showing frames by the start of its
        // title, and the last match wins.
        StartSPG.main(new String[0]);
        JFrame f = null;
        for (Frame w : Frame.getFrames()) {
            if (w.isShowing() && w.getTitle().startsWith("2019-12-07, Sitzplan-Generator, ")) f = (JFrame) w;
        }
        // finally disposes the frame so that no window stays open after the test.
        try {
            JPanel p = (JPanel) f.getContentPane();
            assertTrue(p instanceof ViewPanelMain);
            int icons = 0;
            // Each of the five tool buttons is found by tooltip prefix and counted only if its
            // icon is 48 pixels wide.
            for (String tip : new String[]{"Öffnen", "Speichern", "Drucken", "Text-Datei importieren", "Sitzplan generieren"}) {
                JButton b = Gui.find(p, JButton.class, x -> x.getToolTipText().startsWith(tip));
                if (b.getIcon().getIconWidth() == 48) icons++;
            }
            assertEquals(5, icons);
            JTable table = Gui.find(p, JTable.class, t -> true);
            // The name list has 50 rows, and its title counts 0 when it is empty.
            assertEquals(50, table.getRowCount());
            assertEquals("Namensliste (0)", title(table));
            assertTrue(Gui.find(p, ViewPanelDraw.class, d -> true) != null);
            // Schrift aus der Bildschirmhöhe
            int size = (int) (Toolkit.getDefaultToolkit().getScreenSize().height / 80.0);
            // The size is the screen height divided by 80 and cut to an integer, so a screen 1080
            // high gives 13.5 and then 13.
            assertEquals(size, Static.FONT_DEFAULT.getSize());
            assertEquals(Static.FONT_CHECK_BOX, Gui.find(p, JCheckBox.class, c -> c.getText().equals("Rand?")).getFont());
        } finally {
            f.dispose();
        }
    }

    @Test
    public void job02Names() {
        // Surrounding spaces are given on purpose; row 2 has only a first name, and row 1 stays
        // empty.
        gui.name(0, "  Meier ", " Anna");
        gui.name(2, "", "Cem ");
        // Values are stored trimmed. The count of 2 shows that a row with only a first name
        // counts, and the empty row 1 does not.
        assertEquals("Meier", gui.table.getValueAt(0, 1));
        assertEquals("Cem", gui.table.getValueAt(2, 2));
        assertEquals("Namensliste (2)", title(gui.table));
    }

    @Test
    public void job03Import() throws Exception {
        File txt = tmp.newFile("klasse.txt");
        // The lines are a header line, a quoted surname, a line without ';' and a quoted first
        // name. The test expects the quotes removed, the line without a separator skipped, and the
        // two names in rows 0 and 1 with no gap.
        Files.write(txt.toPath(), "Nachname;Vorname\n\"Meier\";Anna\nohne Trenner\nSchulz;\"Ben\"\n".getBytes(StandardCharsets.UTF_8));
        press(gui.button("Text-Datei importieren"), choose(txt));
        assertEquals("Meier", gui.table.getValueAt(0, 1));
        assertEquals("Anna", gui.table.getValueAt(0, 2));
        assertEquals("Schulz", gui.table.getValueAt(1, 1));
        assertEquals("Ben", gui.table.getValueAt(1, 2));
        assertEquals("Namensliste (2)", title(gui.table));
    }

    @Test
    public void job04SeatLayout() {
        int[] codes = new int[4];
        for (int i = 0; i < 4; i++) {
            // The code is read before each click, so the four values show a cycle of three states:
            // 0 to 1 to 2 and back to 0.
            codes[i] = model.roomGetTableCodeAt(3, 4);
            gui.leftClick(3, 4);
        }
        assertEquals("[0, 1, 2, 0]", Arrays.toString(codes));
    }

    @Test
    public void job05ForbiddenGroups() {
        type(gui.forbidden, "1,4,7");
        // The count 3 for one line with three numbers equals its pairs 1-4, 1-7 and 4-7.
        assertEquals("Verbotene Gruppen (z.B: 1,4,7) = 3", title(gui.forbidden));
    }

    @Test
    public void job06WantedPartners() {
        type(gui.allowed, "2,5\n3,4");
        // There are two lines with two numbers each, which gives 2.
        assertEquals("Erwünschte Partner (z.B: 2,5) = 2", title(gui.allowed));
    }

    @Test
    public void job07Generate() throws Exception {
        // Persons 1 and 2 must not sit next to each other. With three seats in a row, only Cem (3)
        // in the middle keeps them apart; the outer seats then hold 1 and 2, whose sum is 3, and
        // the score is 0.
        type(gui.forbidden, "1,2");
        gui.plan(new String[]{"Anna Meier", "Ben Schulz", "Cem Roth"}, new int[]{1, 0}, new int[]{1, 1}, new int[]{1, 2});
        assertEquals(3, model.roomGetTablePersonenNummerAt(1, 1));
        assertEquals("Cem", model.roomGetTableVornameAt(1, 1));
        assertEquals("Roth", model.roomGetTableNachnameAt(1, 1));
        assertEquals(3, model.roomGetTablePersonenNummerAt(1, 0) + model.roomGetTablePersonenNummerAt(1, 2));
        assertEquals(0, model.roomGetBewertung());
        BufferedImage screen = gui.image(false);
        // There are no red pixels anywhere, but blue pixels lie in the band x 75..194, y 115..154,
        // which covers cells (1,0) to (1,2).
        assertEquals(0, count(screen, 0, 0, 600, 720, Color.RED::equals));
        assertTrue(count(screen, 75, 115, 120, 40, Color.BLUE::equals) > 0);
    }

    @Test
    public void job08Swap() throws Exception {
        // With two persons, a is 1 or 2, so 3 - a is the other number.
        gui.plan(new String[]{"Anna Meier", "Ben Schulz"}, new int[]{2, 3}, new int[]{4, 5});
        int a = model.roomGetTablePersonenNummerAt(2, 3);
        String name = model.roomGetTableVornameAt(2, 3);
        gui.mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, Gui.px(3), Gui.py(2));
        // The drag stops at (300, 250) without a release, so the drawing shows the drag in
        // progress, with more than 30 blue pixels near that point.
        gui.mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON3, 300, 250);
        assertTrue(count(gui.image(false), 230, 185, 60, 45, Color.BLUE::equals) > 30);
        gui.mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, Gui.px(5), Gui.py(4));
        // The release over (4,5) moves the person from (2,3) there, and the other person comes
        // back to (2,3).
        assertEquals(a, model.roomGetTablePersonenNummerAt(4, 5));
        assertEquals(name, model.roomGetTableVornameAt(4, 5));
        assertEquals(3 - a, model.roomGetTablePersonenNummerAt(2, 3));
    }

    @Test
    public void job09View() throws Exception {
        gui.button("Sicht 2 (Lehrer)").doClick();
        // Zelle (1,0) liegt gespiegelt in Spalte 10, Zeile 13
        gui.mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, Gui.px(10), Gui.py(13));
        assertEquals(Model.TABLE_YES, model.roomGetTableCodeAt(1, 0));
        BufferedImage screen = gui.image(false);
        // A point 20 above the centre lies on the cell's top edge. It is dark at the mirrored
        // position, and in view 2 it is not dark at the unmirrored one.
        assertTrue(Gui.dark(new Color(screen.getRGB(Gui.px(10), Gui.py(13) - 20))));
        assertFalse(Gui.dark(new Color(screen.getRGB(Gui.px(0), Gui.py(1) - 20))));
        gui.button("Sicht 1 (Schüler)").doClick();
        assertTrue(Gui.dark(new Color(gui.image(false).getRGB(Gui.px(0), Gui.py(1) - 20))));
    }

    /** Breite der dunklen Pixel in Zeilen y0..y1 der Zelle (2,5), ohne den Tisch-Rahmen. */
    private static int width(BufferedImage img, int y0, int y1) {
        // Scans x 235..334 so that a name wider than cell (2,5) is still measured. x = 275 and 315
        // are that cell's vertical edges (295 ± 20), and 155 is its top (175 - 20). If no pixel is
        // dark, the result is -1 - 999 = -1000.
        int min = 999, max = -1;
        for (int x = 235; x < 335; x++) {
            for (int y = 155 + y0; y < 155 + y1; y++) {
                if (x != 275 && x != 315 && Gui.dark(new Color(img.getRGB(x, y)))) {
                    min = Math.min(min, x);
                    max = Math.max(max, x);
                }
            }
        }
        return max - min;
    }

    @Test
    public void job10NameDisplay() throws Exception {
        // One person, "Al Mustermann", sits in cell (2,5), so a short and a long name can be told
        // apart by their width.
        gui.plan(new String[]{"Al Mustermann"}, new int[]{2, 5});
        String[] radios = {"V", "N", "V/N", "N/V"};
        int[][] widths = new int[4][];
        for (int i = 0; i < 4; i++) {
            gui.button(radios[i]).doClick();
            BufferedImage paper = gui.image(true);
            BufferedImage screen = gui.image(false);
            widths[i] = new int[]{width(paper, 1, 40), width(paper, 13, 26), width(paper, 27, 40)};
            // Over the whole cell, the screen view must be exactly as wide as the print.
            assertEquals(widths[i][0], width(screen, 1, 40));
        }
        assertTrue(widths[0][0] < 20);                                       // V: "Al"
        assertTrue(widths[1][0] > 40);                                       // N: "Mustermann"
        assertTrue(widths[2][1] < 20 && widths[2][2] > 40);                  // V über N
        assertTrue(widths[3][1] > 40 && widths[3][2] < 20);                  // N über V
    }

    @Test
    public void job11BorderAndThickness() throws Exception {
        // The pixel at (75, 400) lies on the grid's left edge, and x = 154 lies just left of the
        // left edge of cell (1,2), which runs from 155 to 195. Before the toggles, the first pixel
        // is grey and the second is light.
        gui.leftClick(1, 2);
        BufferedImage screen = gui.image(false);
        assertEquals(Color.GRAY, new Color(screen.getRGB(75, 400)));
        assertFalse(Gui.dark(new Color(screen.getRGB(154, 135))));
        gui.button("Rand?").doClick();
        gui.button("Fett?").doClick();
        screen = gui.image(false);
        // After Rand? and Fett? are toggled, the left edge is no longer grey, and the thicker line
        // reaches x = 154.
        assertFalse(Color.GRAY.equals(new Color(screen.getRGB(75, 400))));
        assertTrue(Gui.dark(new Color(screen.getRGB(154, 135))));
    }

    @Test
    public void job12Save() throws Exception {
        gui.name(0, "Meier", "Anna");
        // The name is given as "Klasse7A"; the file is expected as the lowercase name with ".spg"
        // added.
        press(gui.button("Speichern"), choose(new File(tmp.getRoot(), "Klasse7A")));
        File file = new File(tmp.getRoot(), "klasse7a.spg");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The stream starts with the int 7, in the same position as the version number that
            // RulesTest.old writes.
            assertEquals(7, in.readInt());
        }
    }

    @Test
    public void job13SaveThenOpen() throws Exception {
        gui.plan(new String[]{"Anna Meier", "Ben Schulz", "Cem Roth"}, new int[]{1, 0}, new int[]{1, 1}, new int[]{5, 7});
        // Two clicks move (6,6) from 0 through 1 to 2 (TABLE_BLOCKED).
        gui.leftClick(6, 6);
        gui.leftClick(6, 6);
        type(gui.forbidden, "1,2");
        type(gui.allowed, "2,3");
        for (String b : new String[]{"Rand?", "Fett?", "Sicht 2 (Lehrer)", "N/V"}) gui.button(b).doClick();
        File file = new File(tmp.getRoot(), "plan.spg");
        press(gui.button("Speichern"), choose(file));

        // A second, independent Gui opens the file, so every value it shows must come from the
        // file.
        Gui other = new Gui();
        press(other.button("Öffnen"), choose(file));
        assertEquals("Datei: " + file.getAbsolutePath(), other.header.getText());
        assertEquals("1,2", other.forbidden.getText());
        // The list "2,3" has one pair, so the title count is 1.
        assertEquals("Erwünschte Partner (z.B: 2,5) = 1", title(other.allowed));
        // The selected and unselected states of both views and of both name modes are compared.
        for (String b : new String[]{"Rand?", "Fett?", "Sicht 1 (Schüler)", "Sicht 2 (Lehrer)", "V/N", "N/V"}) {
            assertEquals(b, gui.button(b).isSelected(), other.button(b).isSelected());
        }
        assertEquals("Namensliste (3)", title(other.table));
        Model m = other.model;
        // All 15 x 11 cells must match in code, person number and both names.
        for (int r = 0; r < 15; r++) {
            for (int c = 0; c < 11; c++) {
                assertEquals(model.roomGetTableCodeAt(r, c), m.roomGetTableCodeAt(r, c));
                assertEquals(model.roomGetTablePersonenNummerAt(r, c), m.roomGetTablePersonenNummerAt(r, c));
                assertEquals(model.roomGetTableNachnameAt(r, c), m.roomGetTableNachnameAt(r, c));
                assertEquals(model.roomGetTableVornameAt(r, c), m.roomGetTableVornameAt(r, c));
            }
        }
        assertEquals(Model.TABLE_BLOCKED, m.roomGetTableCodeAt(6, 6));
        assertEquals(model.roomGetBewertung(), m.roomGetBewertung());
    }

    @Test
    public void job14Print() throws Exception {
        // Two clicks mark (2,0) as blocked. With 1,2,3 forbidden and three seats side by side,
        // some forbidden pair always ends up next to each other, so the score is not 0 and its
        // text is drawn.
        gui.leftClick(2, 0);
        gui.leftClick(2, 0);
        type(gui.forbidden, "1,2,3");
        gui.plan(new String[]{"Anna Meier", "Ben Schulz", "Cem Roth"}, new int[]{1, 0}, new int[]{1, 1}, new int[]{1, 2});
        // Only page 0 can be printed.
        assertEquals(Printable.NO_SUCH_PAGE, gui.draw.print(gui.image(false).createGraphics(), new PageFormat(), 1));
        for (boolean onScreen : new boolean[]{true, false}) {
            BufferedImage img = gui.image(!onScreen);
            // Namen in allen drei Tischen
            for (int c = 0; c < 3; c++) assertTrue(count(img, 76 + 40 * c, 128, 38, 26, Gui::dark) > 10);
            // Red lines, blue numbers, the score and the cross on the blocked cell must appear on
            // screen only and never on paper.
            assertEquals(onScreen, count(img, 0, 0, 600, 720, Color.RED::equals) > 0);      // Linien
            assertEquals(onScreen, count(img, 0, 0, 600, 720, Color.BLUE::equals) > 0);     // Nummern
            assertEquals(onScreen, count(img, 75, 60, 100, 12, Gui::dark) > 0);             // Bewertung
            assertEquals(onScreen, Gui.dark(new Color(img.getRGB(Gui.px(0), Gui.py(2)))));  // Kreuz
        }
    }
}
