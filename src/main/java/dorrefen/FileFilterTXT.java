package dorrefen;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter für den Import-Dialog: zeigt Ordner und Text-Dateien (*.txt) mit der Namensliste.
 */
public class FileFilterTXT extends FileFilter {

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".txt");
    }

    @Override
    public String getDescription() {
        return "Text-Dateien (*.txt)";
    }
}
