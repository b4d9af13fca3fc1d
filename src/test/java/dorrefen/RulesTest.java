/*
 * These tests cover the edge rules and failure paths behind the program's features, and each test
 * starts from its own Gui. score builds a new Gui for every case so that settings from one case
 * cannot leak into the next. old writes hand-made .spg files with ObjectOutputStream, with the
 * version int first, to open older formats and an unknown one. Dialogs are answered through
 * Gui.answer, which records their title and message for the checks.
 */
package dorrefen;

import static dorrefen.Gui.answer;
import static dorrefen.Gui.choose;
import static dorrefen.Gui.press;
import static dorrefen.Gui.title;
import static dorrefen.Gui.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Die Regeln, Zweige und Fehlerwege, auf denen die Aufgaben beruhen. */
public class RulesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Gui gui = new Gui();
    private final Model model = gui.model;

    @Test
    public void forbiddenAndWantedLineRules() throws Exception {
        // falsche Zahl, doppelte Zahl, ausserhalb der Liste, Paar zweimal genannt, Gruppe aus drei
        type(gui.forbidden, "x,2\n3,3\n7,7\n1,51\n0,1\n1,2\n2,1\n4,5,6");
        // Only "1,2" and the three pairs of "4,5,6" count, which gives 4. "2,1" is the same pair
        // again, "3,3" and "7,7" repeat a number, 51 and 0 lie outside the 50 names, and "x" is
        // not a number.
        assertEquals("Verbotene Gruppen (z.B: 1,4,7) = 4", title(gui.forbidden));
        // erwünscht zählen nur Zeilen mit genau zwei Zahlen
        type(gui.allowed, "1,2,3\n4,4\n1,0\n2,51\nx,1\n2,5\n5,2");
        // Only "2,5" counts; "5,2" is the same pair again.
        assertEquals("Erwünschte Partner (z.B: 2,5) = 1", title(gui.allowed));
        // Person 1 allein: kein Paar mit einem leeren Platz (Nummer 0)
        gui.plan(new String[]{"Anna Meier"}, new int[]{3, 3});
        assertEquals(0, model.roomGetBewertung());
    }

    /**
     * Anna (1) and Ben (2) get exactly the two seats (3,3) and seat2, so the score depends only on
     * where seat2 lies.
     */
    private static int score(String forbidden, String wanted, int[] seat2) throws Exception {
        Gui g = new Gui();
        type(g.forbidden, forbidden);
        type(g.allowed, wanted);
        g.plan(new String[]{"Anna Meier", "Ben Schulz"}, new int[]{3, 3}, seat2);
        return g.model.roomGetBewertung();
    }

    @Test
    public void scoreSideBySideDiagonalAndWanted() throws Exception {
        // A neighbour on the side or in front gives -1 for a forbidden pair, a diagonal neighbour
        // gives -2, a wanted pair side by side gives +1, and a gap of one cell, as from (3,3) to
        // (3,5), gives 0.
        assertEquals(-1, score("1,2", "", new int[]{3, 4}));
        assertEquals(-1, score("1,2", "", new int[]{4, 3}));
        assertEquals(-2, score("1,2", "", new int[]{4, 4}));
        assertEquals(-2, score("1,2", "", new int[]{2, 4}));
        assertEquals(1, score("", "1,2", new int[]{3, 2}));
        assertEquals(0, score("1,2", "", new int[]{3, 5}));
    }

    private int seats() {
        // Adds up the codes of all 15 x 11 cells. With only seats (1) this is their count, and a
        // blocked cell (2) adds 2.
        int n = 0;
        for (int r = 0; r < 15; r++) {
            for (int c = 0; c < 11; c++) n += model.roomGetTableCodeAt(r, c);
        }
        return n;
    }

    @Test
    public void clicksOnBlackboardOutsideAndMirrored() {
        // The points are column 3 of the first screen row (the blackboard), x = 60 left of the
        // grid, y = 60 above it, column 11 right of it and row 15 below it.
        int[][] misses = {{Gui.px(3), Gui.py(0)}, {60, Gui.py(3)}, {Gui.px(3), 60}, {Gui.px(11), Gui.py(3)}, {Gui.px(3), Gui.py(15)}};
        for (int[] m : misses) gui.mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, m[0], m[1]);
        assertEquals(0, seats());
        gui.leftClick(14, 10);
        assertEquals(Model.TABLE_YES, model.roomGetTableCodeAt(14, 10));

        gui.button("Sicht 2 (Lehrer)").doClick();
        // die Tafel liegt nun unten, Zeile 14 oben
        gui.leftClick(14, 3);
        assertEquals(1, seats());
        // The screen cell (0,0) is the model cell (14,10), and a second click there blocks it; the
        // screen cell (1,2) is the model cell (13,8).
        gui.leftClick(0, 0);
        assertEquals(Model.TABLE_BLOCKED, model.roomGetTableCodeAt(14, 10));
        gui.leftClick(1, 2);
        assertEquals(Model.TABLE_YES, model.roomGetTableCodeAt(13, 8));
    }

    @Test
    public void rightDragOntoEmptyCellOrOffGridSwapsNothing() throws Exception {
        gui.plan(new String[]{"Anna Meier", "Ben Schulz"}, new int[]{1, 0}, new int[]{1, 1});
        int a = model.roomGetTablePersonenNummerAt(1, 0);
        // The first drag ends on the empty cell (1,2), and the second on screen cell (0,1).
        gui.rightDrag(1, 0, 1, 2);
        gui.rightDrag(1, 0, 0, 1);
        // A release without a press comes last.
        gui.mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, Gui.px(1), Gui.py(1));
        assertEquals(a, model.roomGetTablePersonenNummerAt(1, 0));
        assertEquals("", model.roomGetTableVornameAt(1, 2));
        // After these releases, the stored start of a right drag is reset to -1.
        assertEquals(-1, model.roomGetMouseStartRightClickX());
    }

    private File old(int version, Object... values) throws Exception {
        // newFile fails if the name already exists, so each version can be written only once per
        // test. Strings must be Strings, because anything that is not a Boolean or Integer is cast
        // to String.
        File f = tmp.newFile("v" + version + ".spg");
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(f))) {
            o.writeInt(version);
            for (Object v : values) {
                if (v instanceof Boolean) o.writeBoolean((Boolean) v);
                else if (v instanceof Integer) o.writeInt((Integer) v);
                else o.writeUTF((String) v);
            }
        }
        return f;
    }

    @Test
    public void openOlderVersionsAndUnknownVersion() throws Exception {
        // Version 6: Einstellungen, Namen, Listen, dann Zeilen und Spalten zeilenweise
        File v6 = old(6, false, false, true, 2, 2, "Meier", "Anna", "Roth", "Cem", "1,2", "", 2, 3,
                0, "", "", 0, 0, "", "", 0, 0, "", "", 0,
                0, "", "", 0, 1, "Anna", "Meier", 1, 2, "", "", 0);
        press(gui.button("Öffnen"), choose(v6));
        assertEquals("Datei: " + v6.getAbsolutePath(), gui.header.getText());
        // The selected states are checked as they appear in the panel after opening.
        assertArrayEquals(new boolean[]{false, true, false, true, true},
                new boolean[]{gui.button("Rand?").isSelected(), gui.button("Fett?").isSelected(),
                        gui.button("Sicht 1 (Schüler)").isSelected(), gui.button("Sicht 2 (Lehrer)").isSelected(),
                        gui.button("N").isSelected()});
        assertEquals("1,2", gui.forbidden.getText());
        assertEquals("Roth", gui.table.getValueAt(1, 1));
        assertEquals("Anna", model.roomGetTableVornameAt(1, 1));
        assertEquals(1, model.roomGetTablePersonenNummerAt(1, 1));
        assertEquals(Model.TABLE_BLOCKED, model.roomGetTableCodeAt(1, 2));

        // Version 2: nur Vornamen, dann Spalten und Zeilen spaltenweise mit Sitz-Flag
        File v2 = old(2, 1, "Anna", 2, 2, false, "", false, "", true, "Anna", false, "");
        press(gui.button("Öffnen"), choose(v2));
        assertEquals("Anna", gui.table.getValueAt(0, 2));
        // Opening replaces what the earlier file loaded: "Roth" and "1,2" are gone.
        assertEquals("", gui.table.getValueAt(1, 1));
        assertEquals("", gui.forbidden.getText());
        assertEquals(Model.TABLE_YES, model.roomGetTableCodeAt(0, 1));
        assertEquals("Anna", model.roomGetTableVornameAt(0, 1));
        assertEquals(Model.TABLE_NO, model.roomGetTableCodeAt(1, 0));

        StringBuilder seen = new StringBuilder();
        // The file holds only the version int 99; its error dialog is confirmed, and its message
        // is checked.
        press(gui.button("Öffnen"), choose(old(99)), answer(JOptionPane.OK_OPTION, seen));
        assertTrue(seen.toString(), seen.toString().endsWith("|Programmfehler: Dateiversion 99 ist unbekannt!"));
    }

    @Test
    public void openFilesWithMorePersonsThanTheList() throws Exception {
        // 60 Personen statt 50: Version 6 mit Einstellungen, Version 5 ohne; Raum 0 x 0
        for (int version : new int[]{6, 5}) {
            List<Object> v = new ArrayList<>();
            // Version 6 begins with four settings values; version 5 begins directly with the count
            // of names.
            if (version == 6) Collections.addAll(v, true, true, false, 3);
            v.add(60);
            for (int i = 1; i <= 60; i++) Collections.addAll(v, "Nachname" + i, "Vorname" + i);
            // The lists come next, then a room of 0 x 0.
            Collections.addAll(v, "55,60", "", 0, 0);
            Gui g = new Gui();
            press(g.button("Öffnen"), choose(old(version, v.toArray())));
            // With 60 names, the list grows beyond its 50 rows, and "55,60" counts as one pair
            // because both numbers are within 60.
            assertEquals("Nachname60", g.table.getValueAt(59, 1));
            assertEquals("Verbotene Gruppen (z.B: 1,4,7) = 1", title(g.forbidden));
        }
    }

    @Test
    public void importWithBadFirstLineKeepsNames() throws Exception {
        gui.name(0, "Meier", "Anna");
        File txt = tmp.newFile("liste.txt");
        // The first line "Name" has no ';', unlike the accepted "Nachname;Vorname" in job03Import.
        Files.write(txt.toPath(), "Name\nSchulz;Ben\n".getBytes(StandardCharsets.UTF_8));
        StringBuilder seen = new StringBuilder();
        press(gui.button("Text-Datei importieren"), choose(txt), answer(JOptionPane.OK_OPTION, seen));
        assertTrue(seen.toString().endsWith("|Format ist leider keine TXT-Namensliste!"));
        // After the error, the name entered before is still there and the count stays 1.
        assertEquals("Meier", gui.table.getValueAt(0, 1));
        assertEquals("Namensliste (1)", title(gui.table));
    }

    @Test
    public void saveLowercasesAddsSpgOnceAndAsksBeforeOverwrite() throws Exception {
        File dir = tmp.getRoot();
        // "Plan.SPG" is saved as "plan.spg" alone: the name is lowercased, and the extension is
        // not added a second time.
        press(gui.button("Speichern"), choose(new File(dir, "Plan.SPG")));
        File plan = new File(dir, "plan.spg");
        assertArrayEquals(new String[]{"plan.spg"}, dir.list());
        byte[] before = Files.readAllBytes(plan.toPath());

        // Changing the name makes the next save produce different bytes.
        gui.name(0, "Meier", "Anna");
        StringBuilder seen = new StringBuilder();
        press(gui.button("Speichern"), choose(new File(dir, "plan")), answer(JOptionPane.NO_OPTION, seen));
        // "plan" maps to the existing plan.spg, so a confirmation dialog appears; answering NO
        // leaves the file byte for byte as it was.
        assertEquals("Möchten Sie die folgende Datei überschreiben?|" + plan, seen.toString());
        assertArrayEquals(before, Files.readAllBytes(plan.toPath()));

        // Answering YES writes the file again, and the bytes now differ.
        press(gui.button("Speichern"), choose(plan), answer(JOptionPane.YES_OPTION, new StringBuilder()));
        assertFalse(Arrays.equals(before, Files.readAllBytes(plan.toPath())));
    }
}
