/*
 * Builds the main panel of a seating-plan editor and acts as its controller: a drawing component
 * in the centre, a left column of toolbars, a name table and two text areas, and a header label
 * showing the open file. Clicks on buttons, checkboxes and radio buttons arrive in
 * actionPerformed, and key releases in the two text areas arrive in keyReleased; both become calls
 * on the one shared Model. The model calls back into modelChanged, which copies its state into the
 * border titles, checkboxes and radio buttons. The same model backs the name table and the drawing
 * component, and the drawing component is also what gets printed. Plans are saved as Java object
 * streams and loaded through the model, and names can be imported from a semicolon-separated text
 * file.
 */
package dorrefen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrintQuality;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

/**
 * The panel registers itself as listener on its own widgets and on the model, so all reactions run
 * through the three listener methods below and the private button handlers they dispatch to.
 */
public class ViewPanelMain extends JPanel implements ActionListener, KeyListener, ModelChangeListener {
    private final Model model;                              //Core-Model
    private final ViewPanelDraw draw;                       //Sitzplan-Gitter

    private final JButton buttonOpen;                       //"Öffnen..."-Button
    private final JButton buttonSave;                       //"Speichern..."-Button
    private final JButton buttonPrint;                      //"Drucken..."-Button
    private final JButton buttonGenerate;                   //"Generieren..."-Button
    private final JButton buttonImportTxt;                  //"Text-Datei importieren"-Button

    private final JCheckBox showBorder;                     //Rand
    private final JCheckBox showTischThick;                 //fette-Seite

    private final JFileChooser fileChooser;                 //Datei "speichern"-Öffnen-Dialog
    private final JFileChooser fileChooserCSV;              //Text-Datei Öffnen-Dialog

    private final JRadioButton radioView1;                  //Sicht 1
    private final JRadioButton radioView2;                  //Sicht 2
    private final ButtonGroup groupView12;                  //1,2

    private final JRadioButton radioPrint1;                 //Print 1 = V
    private final JRadioButton radioPrint2;                 //Print 2 = N
    private final JRadioButton radioPrint3;                 //Print 3 = V/N
    private final JRadioButton radioPrint4;                 //Print 4 = N/V
    private final ButtonGroup groupPrint1234;               //1,2,3,4

    private final TitledBorder namesBorder;                 //"Namensliste"
    private final JTable namesTable;                        //Schülernamen-Liste
    private final JScrollPane namesScroll;                  //Schülernamen

    /**
     * The prefix is completed with a count: the constructor appends "0", and modelChanged later
     * appends model.getForbiddenCount().
     */
    private final String titlePartnerV = "Verbotene Gruppen (z.B: 1,4,7) = ";
    private final TitledBorder forbiddenBorder;             //"Verbotene Gruppen"
    private final JTextArea forbiddenTextArea;              //"Verbotene Gruppen"
    private final JScrollPane forbiddenScroll;              //"Verbotene Gruppen"

    /**
     * Used like titlePartnerV, with model.getAllowedCount() appended in modelChanged.
     */
    private final String titlePartnerE = "Erwünschte Partner (z.B: 2,5) = ";
    private final TitledBorder allowedBorder;               //"Erwünschte Partner"
    private final JTextArea allowedTextArea;                //"Erwünschte Partner"
    private final JScrollPane allowedScroll;                //"Erwünschte Partner"

    private final JLabel header;

//######################################################################################################################

    public ViewPanelMain() {
        super(new BorderLayout());
        // The 50 here matches the value passed to namesSetClear when a name list is imported.
        model = new Model(50);
        draw = new ViewPanelDraw(model);
        buttonOpen = new JButton("");
        buttonSave = new JButton("");
        buttonPrint = new JButton("");
        buttonGenerate = new JButton("");
        buttonImportTxt = new JButton("");
        showBorder = new JCheckBox("Rand?");
        showTischThick = new JCheckBox("Fett?");
        fileChooser = new JFileChooser();
        fileChooserCSV = new JFileChooser();
        radioView1 = new JRadioButton("Sicht 1 (Schüler)");
        radioView2 = new JRadioButton("Sicht 2 (Lehrer)");
        groupView12 = new ButtonGroup();

        radioPrint1 = new JRadioButton("V");
        radioPrint2 = new JRadioButton("N");
        radioPrint3 = new JRadioButton("V/N");
        radioPrint4 = new JRadioButton("N/V");
        groupPrint1234 = new ButtonGroup();
        namesBorder = BorderFactory.createTitledBorder("Namensliste");
        // The JTable(TableModel) constructor is used here, so the model is also the table's data
        // source and cell edits go straight into it.
        namesTable = new JTable(model);
        namesScroll = new JScrollPane(namesTable);
        forbiddenBorder = BorderFactory.createTitledBorder(titlePartnerV + "0");
        forbiddenTextArea = new JTextArea();
        forbiddenScroll = new JScrollPane(forbiddenTextArea);
        allowedBorder = BorderFactory.createTitledBorder(titlePartnerE + "0");
        allowedTextArea = new JTextArea();
        allowedScroll = new JScrollPane(allowedTextArea);
        header = new JLabel("Datei: ");

//######################################################################################################################

        namesScroll.setBorder(namesBorder);
        // With both row and column selection turned off, the table shows no row or column
        // highlighting when cells are clicked.
        namesTable.setColumnSelectionAllowed(false);
        namesTable.setRowSelectionAllowed(false);
        namesScroll.setPreferredSize(new Dimension(300, 100));

//######################################################################################################################

        buttonOpen.setIcon(Static.IMAGE_OPEN);
        buttonSave.setIcon(Static.IMAGE_SAVE);
        buttonPrint.setIcon(Static.IMAGE_PRINT);
        buttonGenerate.setIcon(Static.IMAGE_SHUFFLE);
        buttonImportTxt.setIcon(Static.IMAGE_IMPORT);

        buttonOpen.setToolTipText("Öffnen...");
        buttonSave.setToolTipText("Speichern...");
        buttonPrint.setToolTipText("Drucken...");
        buttonGenerate.setToolTipText("Sitzplan generieren...");
        buttonImportTxt.setToolTipText("Text-Datei importieren. Erste Zeile: Nachname;Vorname");

        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileHidingEnabled(true);
        fileChooser.setMultiSelectionEnabled(false);
        // The same chooser serves both Open and Save, so both dialogs show the same filter and
        // share the current directory.
        fileChooser.setFileFilter(new FileFilterSPG());

        fileChooserCSV.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooserCSV.setFileHidingEnabled(true);
        fileChooserCSV.setMultiSelectionEnabled(false);
        fileChooserCSV.setFileFilter(new FileFilterTXT());

        // Within a ButtonGroup at most one member is selected at a time, so the two views exclude
        // each other.
        groupView12.add(radioView1);
        groupView12.add(radioView2);

        // Only one of the four print name formats can be selected at a time.
        groupPrint1234.add(radioPrint1);
        groupPrint1234.add(radioPrint2);
        groupPrint1234.add(radioPrint3);
        groupPrint1234.add(radioPrint4);

        forbiddenTextArea.setLineWrap(false);
        forbiddenTextArea.setRows(8);
        forbiddenScroll.setBorder(forbiddenBorder);

        allowedTextArea.setLineWrap(false);
        allowedTextArea.setRows(8);
        allowedScroll.setBorder(allowedBorder);

//######################################################################################################################

        JToolBar barH1 = new JToolBar(JToolBar.HORIZONTAL);
        barH1.setAlignmentX(0f);
        barH1.setFloatable(false);
        barH1.add(buttonOpen);
        barH1.add(buttonSave);
        barH1.add(buttonPrint);
        barH1.add(buttonImportTxt);
        barH1.add(buttonGenerate);

        JToolBar barH2 = new JToolBar(JToolBar.HORIZONTAL);
        barH2.setAlignmentX(0f);
        barH2.setFloatable(false);
        barH2.add(showBorder);
        barH2.add(showTischThick);

        JToolBar barH3 = new JToolBar(JToolBar.HORIZONTAL);
        barH3.setAlignmentX(0f);
        barH3.setFloatable(false);
        barH3.add(radioView1);
        barH3.add(radioView2);

        JToolBar barH4 = new JToolBar(JToolBar.HORIZONTAL);
        barH4.setAlignmentX(0f);
        barH4.setFloatable(false);
        barH4.add(radioPrint1);
        barH4.add(radioPrint2);
        barH4.add(radioPrint3);
        barH4.add(radioPrint4);

        JToolBar barH5 = new JToolBar(JToolBar.HORIZONTAL);
        barH5.setAlignmentX(0f);
        barH5.setFloatable(false);
        barH5.add(namesScroll);

        JToolBar barV = new JToolBar(JToolBar.VERTICAL);
        barV.setFloatable(false);
        barV.add(barH1);
        barV.add(barH2);
        barV.add(barH3);
        barV.add(barH4);
        barV.add(barH5);

        // panel5 and panel6 nest BorderLayouts so the two text-area scroll panes sit one above the
        // other beneath the toolbar stack.
        JPanel panel5 = new JPanel(new BorderLayout());
        panel5.add(barV, BorderLayout.CENTER);
        panel5.add(forbiddenScroll, BorderLayout.SOUTH);

        JPanel panel6 = new JPanel(new BorderLayout());
        panel6.add(panel5, BorderLayout.CENTER);
        panel6.add(allowedScroll, BorderLayout.SOUTH);

        // The drawing component takes the remaining space in the centre, and the control column
        // sits to the west.
        add(draw, BorderLayout.CENTER);
        add(panel6, BorderLayout.WEST);
        add(header, BorderLayout.NORTH);

        buttonGenerate.addActionListener(this);
        buttonImportTxt.addActionListener(this);
        buttonPrint.addActionListener(this);
        radioView1.addActionListener(this);
        radioView2.addActionListener(this);
        buttonSave.addActionListener(this);
        buttonOpen.addActionListener(this);
        showBorder.addActionListener(this);
        showTischThick.addActionListener(this);
        // Key listeners rather than action listeners are used because a JTextArea fires no action
        // events; every key release sends the whole text to the model.
        forbiddenTextArea.addKeyListener(this);
        allowedTextArea.addKeyListener(this);

        radioPrint1.addActionListener(this);
        radioPrint2.addActionListener(this);
        radioPrint3.addActionListener(this);
        radioPrint4.addActionListener(this);

        // Registration comes last, after every component that modelChanged touches has been
        // created.
        model.addModelChangeListener(this);
    }

    /**
     * Implements {@link java.awt.event.ActionListener}
     *
     * @param e {@link java.awt.event.ActionEvent}
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Every handler may throw; any exception is shown to the user as "Programmfehler" plus its
        // message and printed to standard error, so a failed action does not end the event
        // thread's work.
        try {

            Object src = e.getSource();

            // The tests are separate ifs, not else-ifs, but each event has a single source, so at
            // most one branch runs, the two view radios sharing one.
            if (src == buttonOpen) buttonOpenChooser();
            if (src == buttonSave) buttonSave();
            if (src == buttonGenerate) buttonGenerate();
            if (src == buttonImportTxt) buttonImportCSV();
            if (src == buttonPrint) buttonPrint();
            // The model receives true when "Sicht 1" is selected and false when "Sicht 2" is
            // selected, whichever of the two was clicked.
            if (src == radioView1 || src == radioView2) model.setViewBehind(radioView1.isSelected());

            // Each print radio sets the same Model.PRINT_ constant that modelChanged checks. The
            // isSelected test only passes on a state when the clicked radio ends up selected.
            if (src == radioPrint1 && radioPrint1.isSelected()) model.setPrintState(Model.PRINT_VORNAME);
            if (src == radioPrint2 && radioPrint2.isSelected()) model.setPrintState(Model.PRINT_NACHNAME);
            if (src == radioPrint3 && radioPrint3.isSelected()) model.setPrintState(Model.PRINT_VORNAME_NACHNAME);
            if (src == radioPrint4 && radioPrint4.isSelected()) model.setPrintState(Model.PRINT_NACHNAME_VORNAME);

            // The checkbox state has already toggled when the event arrives, so isSelected gives
            // the new value.
            if (src == showBorder) model.setShowBorder(showBorder.isSelected());
            if (src == showTischThick) model.roomSetTableThicker(showTischThick.isSelected());
        }
        catch (final Exception ex) {
            JOptionPane.showMessageDialog(this, "Programmfehler: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Implements {@link java.awt.event.KeyListener}
     *
     * @param e {@link java.awt.event.KeyEvent}
     */
    @Override
    public void keyReleased(final KeyEvent e) {
        // The full current text is passed on each release, including for keys such as arrows that
        // change nothing.
        if (e.getSource() == forbiddenTextArea) model.forbiddenSetText(forbiddenTextArea.getText());
        if (e.getSource() == allowedTextArea) model.allowedSetText(allowedTextArea.getText());
    }

    /**
     * Implements {@link java.awt.event.KeyListener}
     *
     * @param e {@link java.awt.event.KeyEvent}
     */
    @Override
    public void keyTyped(final KeyEvent e) {
    }

    /**
     * Implements {@link java.awt.event.KeyListener}
     *
     * @param e {@link java.awt.event.KeyEvent}
     */
    @Override
    public void keyPressed(final KeyEvent e) {
    }

    private void buttonGenerate() throws Exception {
        model.roomSetTableRandomSeatingOrder();
    }

    /**
     * Sets up A4 portrait monochrome attributes, lets the user confirm or cancel in the print
     * dialog, and prints the drawing component.
     */
    private void buttonPrint() throws Exception {

        //##########################################################################################
        //DIE PRINT-ATTRIBUTE
        //##########################################################################################
        HashPrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
        attr.add(MediaSizeName.ISO_A4);
        // On A4, which is 210 by 297 mm, an area starting at 5 mm with 200 by 287 mm leaves 5 mm
        // on each side: 5 + 200 + 5 = 210 and 5 + 287 + 5 = 297.
        attr.add(new MediaPrintableArea(5f, 5f, 200f, 287f, MediaPrintableArea.MM));
        attr.add(OrientationRequested.PORTRAIT);
        attr.add(PrintQuality.NORMAL);
        attr.add(Chromaticity.MONOCHROME);
        PrinterJob pjob = PrinterJob.getPrinterJob();
        PageFormat pageFormat = pjob.defaultPage();
        Paper paper = pageFormat.getPaper();
        // The paper's imageable area is widened to the whole sheet. It then goes through
        // defaultPage(pageFormat), which clones the format and alters the clone to describe a
        // default page size and orientation.
        paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
        pageFormat.setPaper(paper);
        // printDialog returns false when the user cancels, in which case nothing is printed.
        if (!pjob.printDialog(attr)) return;
        // setPrintable takes a Printable, so the drawing component renders the printed pages as
        // well as the screen view.
        pjob.setPrintable(draw, pjob.defaultPage(pageFormat));
        pjob.print();
    }

    private void buttonSave() throws Exception {

        // Moves keyboard focus onto the save button before the dialog opens.
        buttonSave.requestFocus();

        final File lastOpenedDirectory = model.getDirectoryLastOpened();
        if (lastOpenedDirectory != null) fileChooser.setCurrentDirectory(lastOpenedDirectory);

        int result = fileChooser.showSaveDialog(this);
        if (result != JFileChooser.APPROVE_OPTION) return;

        File file = fileChooser.getSelectedFile();
        if (file == null) return;
        final File parent = file.getParentFile();
        // The name is lower-cased before the extension check, so "Plan.SPG" becomes "plan.spg" and
        // "Klasse" becomes "klasse.spg".
        String child = file.getName().toLowerCase();
        if (!child.endsWith(".spg")) child += ".spg";
        // File(File, String) accepts a null parent, so a selection without a parent directory
        // still yields a file from the bare name.
        file = new File(parent, child);

        if (file.exists()) {
            // The dialog shows the full path as its message and the question as its window title;
            // any answer other than Yes cancels the save.
            int option = JOptionPane.showConfirmDialog(this, "" + file + "", "Möchten Sie die folgende Datei überschreiben?", JOptionPane.YES_NO_OPTION);
            if (option != JOptionPane.YES_OPTION) return;
        }

        // The model records the file before writing, so it is remembered even if writing then
        // fails.
        model.setFileToRemember(file);
        // The file is closed even when writing fails.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // The object stream writes through a buffer into the file stream; closing oos flushes
            // both layers into the file before the try block closes fos.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            model.write_version_7(oos);
            oos.close();
        }
    }

    /**
     * Opens the chooser in the model's last-opened directory, if there is one; cancelling does
     * nothing, and approval hands the selection to buttonOpenFile.
     */
    private void buttonOpenChooser() throws Exception {
        final File lastOpenedDirectory = model.getDirectoryLastOpened();
        if (lastOpenedDirectory != null) fileChooser.setCurrentDirectory(lastOpenedDirectory);
        int result = fileChooser.showOpenDialog(this);
        if (result != JFileChooser.APPROVE_OPTION) return;
        File file = fileChooser.getSelectedFile();
        buttonOpenFile(file);
    }

    /**
     * A null or missing file leaves everything unchanged. Otherwise the model and both text areas
     * are cleared first, so if readFromFile throws, the plan stays empty, the header keeps the old
     * path, and the error reaches actionPerformed's dialog.
     */
    private void buttonOpenFile(final File file) throws Exception {
        if (file == null) return;
        if (!file.exists()) return;

        model.setClearAll();
        forbiddenTextArea.setText("");
        allowedTextArea.setText("");
        model.readFromFile(file);
        header.setText("Datei: " + file.getAbsolutePath());

        // The text areas are refilled from the loaded model, and fireModelChanged then brings
        // borders, checkboxes and radio buttons up to date through modelChanged.
        forbiddenTextArea.setText(model.getForbiddenText());
        allowedTextArea.setText(model.getAllowedText());
        model.fireModelChanged();
    }

    /**
     * Implements {@link dorrefen.ModelChangeListener}
     */
    @Override
    public void modelChanged() {
        // A TitledBorder is not a component and does not repaint itself, so each scroll pane is
        // repainted after its title changes.
        final int forbiddenPairs = model.getForbiddenCount();
        forbiddenBorder.setTitle(titlePartnerV + forbiddenPairs);
        forbiddenScroll.repaint();

        final int allowedPairs = model.getAllowedCount();
        allowedBorder.setTitle(titlePartnerE + allowedPairs);
        allowedScroll.repaint();

        // Only the count returned by namesGetNumberOfValidPersons is shown in the title, e.g.
        // "Namensliste (24)", not the table's row count.
        final int numberOfPersons = model.namesGetNumberOfValidPersons();
        namesBorder.setTitle("Namensliste (" + numberOfPersons + ")");
        namesScroll.repaint();

        showBorder.setSelected(model.getShowBorder());
        showTischThick.setSelected(model.getShowTableThicker());
        // radioView1 is selected when getViewSchueler is true, radioView2 otherwise.
        radioView1.setSelected(model.getViewSchueler());
        radioView2.setSelected(!model.getViewSchueler());

        // A print state that matches none of the four constants leaves the radio selection as it
        // was.
        int state = model.getPrintState();
        if (state == Model.PRINT_VORNAME) radioPrint1.setSelected(true);
        if (state == Model.PRINT_NACHNAME) radioPrint2.setSelected(true);
        if (state == Model.PRINT_VORNAME_NACHNAME) radioPrint3.setSelected(true);
        if (state == Model.PRINT_NACHNAME_VORNAME) radioPrint4.setSelected(true);
    }

    /**
     * Reads a semicolon-separated name list in UTF-8 whose first line must have exactly two
     * fields, then fills the name table row by row from the valid lines that follow.
     */
    private void buttonImportCSV() throws UnsupportedEncodingException, FileNotFoundException, IOException {
        final File lastOpenedDirectory = model.getDirectoryLastOpened();
        if (lastOpenedDirectory != null) fileChooserCSV.setCurrentDirectory(lastOpenedDirectory);

        int result = fileChooserCSV.showOpenDialog(this);
        if (result != JFileChooser.APPROVE_OPTION) return;

        final File file = fileChooserCSV.getSelectedFile();
        // "UTF8" is a standard alias of the UTF-8 charset, so umlauts in names decode correctly
        // whatever the platform default is.
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));

        final LinkedList<String> lines = new LinkedList<String>();
        while (br.ready()) lines.addLast(br.readLine());
        br.close();

        //Die erste Zeile muss sein: NACHNAME;VORNAME
        String firstLine = lines.pollFirst();
        if (firstLine == null || firstLine.split(";").length != 2) {
            JOptionPane.showMessageDialog(this, "Format ist leider keine TXT-Namensliste!");
            return;
        }

        // The name list is only cleared after the first line passed the check, so a rejected file
        // leaves the current names in place.
        model.namesSetClear(50);
        // j counts only accepted lines, so skipped lines leave no gaps: for the lines "A;B", "x",
        // "C;D", "A" and "C" land in rows 0 and 1.
        int j = 0;
        for (int i = 0; i < lines.size(); i++) {
            String[] temp = lines.get(i).split(";");
            if (temp.length != 2) continue;
            // All double quotes are removed, so a quoted field such as "\"Meier\"" is stored as
            // Meier; spaces are kept as they are.
            String nachname = temp[0].replaceAll("\"", "");
            String vorname = temp[1].replaceAll("\"", "");
            model.namesSetNachnameAtRow(nachname, j);
            model.namesSetVornameAtRow(vorname, j);
            j++;
        }
    }

}
