/*
 * Lets the user pick and order the columns of a comma-separated track file, then splits lines
 * according to that choice. The constructor takes field names, the indices of the latitude,
 * longitude, height, date and time fields among them, and optional output names. getUserInput
 * shows the unselected names on the left and the chosen columns on the right, with arrow buttons
 * moving entries across. The order of the right list is the column order: decodeLine maps each
 * token through getInternalNo to a field index and keeps the five role values as strings, which
 * the getters return until the next line is decoded.
 */
package de.dalvatec.gps;

import de.dalvatec.core.DalvaTec;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/** Auswahldialog für eigene csv-Daten */
public class FieldSelector
{
    /**
     * input shows inputData and output shows outputData; the button handler moves names between
     * the two vectors and reloads both lists.
     */
    private JList                input, output;
    /**
     * The order of outputData is the expected column order of each CSV line.
     */
    private Vector              inputData, outputData;

    // Separator Variable den der CSV-Parser benutzen muß
    final String SEPARATOR    = ",";
    /**
     * A line counts as a comment only when the comment sign is its very first character.
     */
    final String COMMENT      = "#";
    
    private String  title;
    private String  fields[];
    private String  fieldNo[];
    private String  fieldsOut[];
    /**
     * Values of the last decoded line, kept as raw text and reset for each line.
     */
    private String  longitude;    //<! Längengrad
    private String  latitude;     //<! Breitengrad
    private String  height;       //<! Höhe über NN
    private String  date;         //<! Tag
    private String  time;         //<! Zeit
    
    /**
     * Default indices into fields for each role, replaced when the format definition supplies all
     * five.
     */
    int     FD_LAT      = 0;  // Latitude
    int     FD_LON      = 1;  // Longitude
    int     FD_HIG      = 3;  // Height (above NN)
    int     FD_DAT      = 4;  // Date
    int     FD_TIM      = 6;  // Time  

    public FieldSelector(String argTitle, String[] argFields, String[] argFieldNo)
    {
       // Without separate output names, the field names themselves serve as output names.
       init(argTitle, argFields, argFieldNo, argFields);
    }
    
    public FieldSelector(String argTitle, String[] argFields, String[] argFieldNo, String[] argFieldsOut)
    {
       init(argTitle, argFields, argFieldNo, argFieldsOut);
    }  
    
    private void init(String argTitle, String[] argFields, String[] argFieldNo, String[] argFieldsOut)
    {
        inputData = new Vector();
        outputData = new Vector();
        fields = argFields;
        fieldNo = argFieldNo;
        fieldsOut = argFieldsOut;
        title = argTitle;
        
        // Every field starts out unselected in the left list.
        for (int i=0; i<fields.length; i++)
        {
            inputData.addElement(fields[i]);
        }
        
        // Verhindern, daß ungültige Zuordnungen 
        // der Felder zu ihrer Bedeutung vorgenommen wurden
        if (fieldNo.length >= 5)
        {
            // Each entry must be integer text, or parseInt throws NumberFormatException; e.g.
            // {"2","3","5","0","1"} makes the third field latitude and the first field date.
            FD_LAT = Integer.parseInt(fieldNo[0]);  // Latitude
            FD_LON = Integer.parseInt(fieldNo[1]);  // Longitude
            FD_HIG = Integer.parseInt(fieldNo[2]);  // Height (above NN)
            FD_DAT = Integer.parseInt(fieldNo[3]);  // Date
            FD_TIM = Integer.parseInt(fieldNo[4]);  // Time
        }
        else
        {
            // With fewer than five entries, the built-in defaults 0, 1, 3, 4 and 6 stay in force.
            System.err.println("FieldSelector.FieldSelector: Unzulaessige Formatdefinition");
        }
        
        // Both lists are bound to the vectors here; the button handler rebinds them after each
        // move.
        input = new JList(inputData);
        output = new JList(outputData);
        // Single selection matches the buttons, which move one name per click.
        input.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        output.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
    }
    
    /**
     * Builds and shows a modal dialog. Its return value is not read; the choice is simply what is
     * left in outputData when it closes, however it is closed.
     */
    public void getUserInput()
    {
        Object message[] = new Object[1];
        
        JPanel mainpanel = new JPanel();
        mainpanel.setLayout(new GridLayout(1, 3));
        JPanel left = new JPanel();
        JPanel middle = new JPanel();
        JPanel right = new JPanel();
        TitledBorder titledBorder = new TitledBorder(new EtchedBorder());
        // Both side panels share one border instance.
        left.setBorder(titledBorder);
        right.setBorder(titledBorder);
        middle.setLayout(new BorderLayout());
        
        JScrollPane paneLeft = new JScrollPane(input);
        JScrollPane paneRight = new JScrollPane(output);
        paneLeft.setPreferredSize(new Dimension(160, 140));
        paneRight.setPreferredSize(new Dimension(160, 140));
        left.add(paneLeft);
        right.add(paneRight);
        
        JButton buttonLeft = new JButton(new ImageIcon(DalvaTec.getInstance().local.getImageURL("prev-small")));
        JButton buttonRight = new JButton(new ImageIcon(DalvaTec.getInstance().local.getImageURL("next-small")));
        buttonLeft.addActionListener(new ButtonAction(1));
        buttonRight.addActionListener(new ButtonAction(2));
        
        JPanel buttonPanel = new JPanel();
        // With 11 components in 5 rows, GridLayout uses 3 columns, so the right arrow lands in row
        // two and the left arrow in row four, both in the middle column.
        buttonPanel.setLayout(new GridLayout(5,3));
        buttonPanel.add(new JLabel());
        buttonPanel.add(new JLabel());
        buttonPanel.add(new JLabel());
        buttonPanel.add(new JLabel());
        buttonPanel.add(buttonRight);
        buttonPanel.add(new JLabel());
        buttonPanel.add(new JLabel());
        buttonPanel.add(new JLabel());
        buttonPanel.add(new JLabel());
        buttonPanel.add(new JLabel());
        buttonPanel.add(buttonLeft);
        middle.add(buttonPanel, BorderLayout.CENTER);
        
        mainpanel.add(left);
        mainpanel.add(middle);
        mainpanel.add(right);
        message[0] = mainpanel;
        
        // Abfrage starten
        JOptionPane.showConfirmDialog(null, message, title, JOptionPane.DEFAULT_OPTION);
    }
    
    /**
     * FD_LAT and FD_LON must be indices within fields. The check compares by name, so the position
     * of the two columns does not matter.
     */
    public boolean checkMinFields()
    {
        if (outputData.contains(fields[FD_LAT]) &&
                outputData.contains(fields[FD_LON]))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public void setStdFields()
    {
        // Appends the five role fields in the order latitude, longitude, height, date, time.
        outputData.addElement(fields[FD_LAT]);
        outputData.addElement(fields[FD_LON]);
        outputData.addElement(fields[FD_HIG]);
        outputData.addElement(fields[FD_DAT]);
        outputData.addElement(fields[FD_TIM]);
    }
    
    // Wertet eine csv kommagetrennte Zeile aus
    // Ergebnis steht dann in den Membervariablen
    public boolean decodeLine(String argLine)
    {
        // Resets every value first, so a column absent from this line does not carry over from the
        // previous one.
        longitude = "0.0"; // Länge
        latitude =  "0.0";   // Breite
        height =    "0.0";     // Höhe
        date =      "";        // Datum
        time =      "000000";  // Zeit (Muster 190659) -> 19:06:59

        // Rejects null, empty lines, lines starting with the comment sign and lines without a
        // comma, returning false with the defaults in place.
        if (argLine != null && 
                argLine.length()>=1 &&
                argLine.indexOf(COMMENT) != 0 && 
                argLine.indexOf(SEPARATOR) >= 0)
        {
            // StringTokenizer skips empty tokens, so in "49.1,,8.5" the value 8.5 is read as the
            // second column.
            StringTokenizer strTok = new StringTokenizer(argLine, SEPARATOR);
            int num = 0;
            
            while (strTok.hasMoreTokens())
            {
                String tok = strTok.nextToken();
                
                tok = tok.trim();
                
                // Turns the column position into a field index; e.g. with latitude and longitude
                // selected in that order, the line "49.1, 8.5, 120" sets latitude 49.1 and
                // longitude 8.5, and the third token maps to -1 and is dropped.
                int iNo = getInternalNo(num++);
                if (iNo == FD_LAT)
                {
                    latitude = tok;
                }
                else if (iNo == FD_LON)
                {
                    longitude = tok;
                }
                else if (iNo == FD_HIG)
                {
                    height = tok;
                }
                else if (iNo == FD_DAT)
                {
                    date = tok;
                }
                else if (iNo == FD_TIM)
                {
                    time = tok;
                }
            } // while hasMoreToken
            
            return true;
        }		// if contains
        else
        {
            return false;
        }
    }

    /**
     * Returns the index in fields of the name selected for column argFieldNum, taking the first
     * match, or -1 when the column lies beyond the selection or the name is not found.
     */
    private int getInternalNo(int argFieldNum)
    {
        if (argFieldNum < outputData.size())
        {
            String tok = (String) outputData.elementAt(argFieldNum);
            
            for (int i=0; i<fields.length; i++)
            {
                
                if (tok.equals(fields[i]))
                {
                    return i;
                }
            }
            return -1;
        }
        else
        {
            return -1;
        }
    }

    // Liefert die Ausgabe-Feldbezeichnungen der ausgewählten Felder in Auswahlreihenfolge
    public String[] getSelectedFields()
    {
        
        int num = outputData.size();
        String result[] = new String[num];
        for (int i=0; i<num; i++)
        {
            String tok = (String) outputData.elementAt(i);
            result[i] = "";
                        
            for (int j=0; j<fields.length; j++)
            {
                // The output name is fieldsOut at the index of the matching field name; it stays
                // empty when fieldsOut is null or too short.
                if (fields[j].equals(tok) && fieldsOut != null && j < fieldsOut.length)
                {
                    result[i] = fieldsOut[j];
                    break;
                }
            }                        
        }
        return result;            
    }
    
    public String getLongitude()
    {
        return longitude;
    }
    
    public String getLatitude()
    {
        return latitude;
    }
    
    public String getHeight()
    {
        return height;
    }
    
    public String getDate()
    {
        return date;
    }
    
    public String getTime()
    {
        return time;
    }

    /**
     * Parses the stored text: non-numeric text throws NumberFormatException, while a line without
     * that column yields 0.0 from the default.
     */
    public double getLonValue()
    {
        return Double.parseDouble(longitude);
    }
    
    public double getLatValue()
    {
        return Double.parseDouble(latitude);
    }
    
    public double getHeightValue()
    {
        return Double.parseDouble(height);
    }

    /**
     * Button 1 moves the selected right-hand name back to the left list; button 2 moves the
     * selected left-hand name to the end of the right list, making it the next column.
     */
    public class ButtonAction extends AbstractAction
    {
        private int no;
        
        ButtonAction(int argNo) 
        {
            super("Button");
            no = argNo;
        }
        
        public void actionPerformed(ActionEvent e)
        {
            String selection;
            
            switch (no)
            {
                case 1: 
                {
                    if (!output.isSelectionEmpty())
                    {
                        selection = (String)output.getSelectedValue();
                        inputData.addElement(selection);
                        // removeElement drops only the first equal entry.
                        outputData.removeElement(selection);
                    }
                }
                break;
                case 2: 
                {
                    if (!input.isSelectionEmpty())
                    {
                        selection = (String)input.getSelectedValue();
                        inputData.removeElement(selection);
                        outputData.addElement(selection);
                    }
                }
                break;
            }
            // setListData rebuilds each list's model from the changed vector, so the move shows
            // up.
            input.setListData(inputData);
            output.setListData(outputData);
            input.updateUI();
            output.updateUI();        
        }
    }

}
