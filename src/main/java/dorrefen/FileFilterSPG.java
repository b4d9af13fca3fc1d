package dorrefen;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter für den Öffnen-/Speichern-Dialog: zeigt Ordner und Sitzplan-Dateien (*.spg).
 */
public class FileFilterSPG extends FileFilter {

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".spg");
    }

    @Override
    public String getDescription() {
        return "Sitzplan-Dateien (*.spg)";
    }
}
