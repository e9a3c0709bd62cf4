/*
 * Loads a DocBook-style XML man page from the class path, parses it with DOM and prints it to a
 * character terminal as a man page: a header line, NAME, synopsis, then each refsect1 section.
 * Everything runs from the constructor, which resolves the resource, has initXML fill the shared
 * document field and then calls printManSections. printManSections looks up fixed tag names and
 * hands each element to getAllNodes, which flattens its text into one string; the current element
 * name and the table and example flags decide how each text node is formatted. Output goes through
 * print and println to the given IUserOutput, or to standard output when none is given. printLine
 * wraps on spaces, and checkForPrompt counts printed lines and pauses for Enter once the row limit
 * is passed.
 */
package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.IUserOutput;

import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class parses a DocBook based XML manpage and prints the result on a
 * character-based terminal in man page format.
 */
public class XMLManReader extends IasCommand {
    
    private URL XMLFile;  // url of the XML file to be parsed
    private Document document;  // parsed XML man page
    /**
     * When null, print and println write to System.out instead.
     */
    private IUserOutput io = null;
    /**
     * Name of the element most recently entered by getAllNodes or printAllNodes. It is not
     * restored on return, so text that follows a nested element is formatted by that element's
     * name.
     */
    private String nodeName="";  // node name
    /**
     * True until the first non-blank cell of a table row is written; that cell gets Tab as its
     * indent instead of padding from previousDiff.
     */
    private boolean firstRow=true;
    private String Tab    = "     ";
    /**
     * Its length of 30 serves as the table column width and as the starting count of printLine.
     */
    private String Spacer = "                              ";
        
    /**
     * 30 minus the length of the previous table cell's text, e.g. a 4-character cell leaves 26, so
     * the next cell starts 30 columns after it; a cell longer than 30 gives a negative value,
     * which Math.max turns into no padding.
     */
    private int previousDiff=0;
    /**
     * Set by printManSections around informaltable rows and around Example sections to switch
     * getAllNodes into table layout or raw text.
     */
    private boolean bInformalTable = false;
    private boolean bExample = false;
    
    /**
     * Lines printed since the last pause.
     */
    private int iCountRow=0; 
    /**
     * Running column estimate used only by printAllNodes; checkList resets it to the Tab width.
     */
    private int iCountCol = Tab.length();
    /**
     * Line width limit and number of lines shown before checkForPrompt pauses.
     */
    private int col = 79;
    private int row = 22;

    /**
     * Resolves the name through this class's loader and, with io left null, prints to standard
     * output.
     */
    public XMLManReader (String XMLFileStr) {     
        // getResource returns null when the resource is absent; initXML handles that by leaving
        // document unset.
        XMLFile = XMLManReader.class.getClassLoader().getResource(XMLFileStr);   
         initXML();
         // If parsing failed or the resource was absent, document is null and this call reports
         // that no page can be read.
         printManSections(document);
    }
    /**
     *
     * @param XMLFileStr resource name of the XML man page to be displayed
     * @param io interactive STDIN/STDOUT
     */
    public XMLManReader (String XMLFileStr, IUserOutput io) {     
        // Uses the system class loader instead of this class's loader, so the resource is looked
        // up on the system class path.
        XMLFile = ClassLoader.getSystemClassLoader().getResource(XMLFileStr);
        this.io = io;
        initXML();
        printManSections(document);
    }
    
    /**
     * Initializes XML document
     *
     */
    public void initXML() { 
        // The builder is non-validating, and failures are logged rather than thrown, so callers
        // learn of them only through a null document.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
         
        try {
            factory.setValidating(false);   
            DocumentBuilder builder = factory.newDocumentBuilder();
                    
            if (XMLFile==null) {
                Debug.println("NoXMLFile");
                return;
            } 
            // The URL string is passed as a system id, so the parser opens the resource itself.
            document = builder.parse(new InputSource(XMLFile.toString()));                    
                  
        }catch (SAXException sxe) {
            // A SAXException may wrap the real cause; the stack trace of that cause is printed
            // when present.
            Exception  x = sxe;
            if (sxe.getException() != null)
                 x = sxe.getException();
            x.printStackTrace(); 
        }catch (ParserConfigurationException pce) {
            Debug.println(pce.getLocalizedMessage());
        }catch (IOException ioe) {
            Debug.println(ioe.getLocalizedMessage());             
        }
    }
    
        /**
         * Each field is read as the first child's text node value, so the elements used here must
         * start with text.
         */
        private void printManSections (Document document) {
        NodeList list=null;
        Element SectionElement;
        String Title = "";
        String Description = "";
        String Volume = ""; 
       
        if (document == null) {
            println(getLocalizedString("NoXMLFile"));
            return;
        }
        printLine("");
        // Title section 
        list = document.getElementsByTagName("refentrytitle");
        if (list.getLength()>0) { //This needs to be title at time of printing.
             SectionElement = (Element)list.item(0);
             // Only the first refentrytitle is used, with newlines flattened to spaces.
             Title = SectionElement.getFirstChild().getNodeValue().replace('\n', ' ');  
        }
        
        // Title Description section
        list = document.getElementsByTagName("refmiscinfo");     
        // The loop does not stop on a match, so the last refmiscinfo with class sectdesc gives the
        // description.
        for (int i = 0; i < list.getLength(); i++) {  
            SectionElement = (Element)list.item(i);
            if (SectionElement.getAttribute("class").equals("sectdesc") )  
                Description = SectionElement.getFirstChild().getNodeValue();
        }
        
       list = document.getElementsByTagName("manvolnum");
       if (list.getLength()>0) { 
            SectionElement = (Element)list.item(0);
            Volume = SectionElement.getFirstChild().getNodeValue();              
       }
       // Five Tabs put 25 spaces between the parts, e.g. description "User Commands", title "ls"
       // and volume "1" give "User Commands" + 25 spaces + "ls(1)".
       printTitle( Description+Tab+Tab+Tab+Tab+Tab+ Title + "("+Volume+")");
       
        // NAME section that give a name and descripion of the commmand 
        printTitle("NAME");
        String commandName = "";
        list = document.getElementsByTagName("refname"); 
        if (list.getLength()>0) {     
             SectionElement = (Element)list.item(0);
             commandName = SectionElement.getFirstChild().getNodeValue();  
        }
        list = document.getElementsByTagName("refpurpose"); 
        if (list.getLength()>0) {     
             SectionElement = (Element)list.item(0);
             printWord(Tab);
             // If there is no refname, the line still prints as " - " followed by the purpose.
             printLine (commandName+ " - " + SectionElement.getFirstChild().getNodeValue().replace('\n', ' '));
        }
        printLine("");
      
        //  Synopsis section that  summary of the syntax of command
        NodeList nlVariableLists = null;
        NodeList nlTitle = null;
        NodeList nlParameters = null;
        Element elParameter;
        Element elTitle;
        list = document.getElementsByTagName("refsynopsisdiv");
        for (int i = 0; i < list.getLength(); i++)  {     
            SectionElement = (Element)list.item(i);                   
            nlTitle=SectionElement.getElementsByTagName("title");    
            // A section without a title prints none.
            if (nlTitle.getLength() > 0)  {
                elTitle = (Element)nlTitle.item(0);
                printTitle ( elTitle.getFirstChild().getNodeValue().replace('\n', ' '));
            }
            nlParameters = SectionElement.getElementsByTagName("cmdsynopsis");  
            // Tab Spacing
            printWord(Tab);    
            for (int j = 0; j < nlParameters.getLength(); j++)  {
                elParameter = (Element)nlParameters.item(j);
                printLine(getAllNodes( elParameter,""));    
            }   
        }
         
        // Descrption section that contain a complete description of command and usage  
        list = document.getElementsByTagName("refsect1"); 
        for (int i = 0; i < list.getLength(); i++) {     
            SectionElement = (Element)list.item(i);                   
            nlTitle=SectionElement.getElementsByTagName("title");
            String Name ="";
            if (nlTitle.getLength() > 0) {
                elTitle = (Element)nlTitle.item(0);
                Name = elTitle.getFirstChild().getNodeValue().replace('\n', ' ');
                printTitle ("\n"+Name);
            } 

            // Section names are matched against localized strings, so titles in the XML must match
            // the current locale's text.
            if (Name.equals(getLocalizedString("Description"))) {
                // Only the first para of the Description section is printed; its informaltable
                // rows follow.
                nlParameters = SectionElement.getElementsByTagName("para");
                if (nlParameters.getLength()>0) {  
                    elParameter = (Element)nlParameters.item(0);
                    printWord(Tab);
                    printLine(getAllNodes(elParameter,""));  
                 }
            nlParameters = SectionElement.getElementsByTagName("informaltable");
            if((nlParameters != null) && (nlParameters.getLength() > 0))
            {
                bInformalTable = true;
                 printLine("");
                for (int j = 0; j < nlParameters.getLength(); j++)  {
                     elParameter = (Element)nlParameters.item(j);
                     NodeList nlRows = elParameter.getElementsByTagName("row");
                     for(int k = 0; k < nlRows.getLength(); k++)
                     {
                         Element elRow = (Element) nlRows.item(k);
                         // Resetting per row makes each row start with Tab, and the cells after it
                         // are padded by previousDiff.
                         firstRow = true;
                         // print is used instead of printLine, so a table row is never wrapped.
                         print(getAllNodes(elRow,""));
                         printLine("");
                     }
                }
              bInformalTable = false;
            }
            printLine("");
            }
            else
            {
                if(Name.startsWith(getLocalizedString("Example")))
                {
                    // With bExample set, getAllNodes keeps the example text exactly, newlines
                    // included.
                    bExample = true;
                    nlVariableLists = SectionElement.getElementsByTagName("example");
                    checkList( nlVariableLists); 
                    bExample = false;
                }
                else
                {
                    // Screen blocks always print; varlistentry items come after them, and plain
                    // paragraphs are printed only when the section has no varlistentry.
                    nlVariableLists = SectionElement.getElementsByTagName("screen"); 
                    checkList( nlVariableLists);
                    nlVariableLists = SectionElement.getElementsByTagName("varlistentry"); 
                    if(nlVariableLists.getLength() > 0)
                    {
                        checkList( nlVariableLists);
                    }
                    else
                    {
                        nlVariableLists = SectionElement.getElementsByTagName("para");
                        checkList( nlVariableLists);
                    }
                }
            }
        }//For
        printLine("");
    }
    
    
       
    /**
     * Elements without a first child print only an empty line.
     */
    private void checkList (NodeList nlVariableLists) 
    {
        Element elVariableList;
        if (nlVariableLists!=null)  {
            for (int k = 0; k < nlVariableLists.getLength(); k++)  {
                 elVariableList = (Element)nlVariableLists.item(k);
                 if ( (elVariableList != null) && (elVariableList.getFirstChild() != null)) {  
                    // Each item starts with a fresh column count and a Tab indent, then printWord
                    // decides whether the flattened text needs wrapping.
                    iCountCol = Tab.length(); 
                    printWord(Tab);                             
                    printWord( getAllNodes(elVariableList,"")); 
                 }
                 printLine(""); 
             }        
         }//if
    }
    
    
    /**
     * Walks the subtree depth first and threads the accumulated text through result; node types
     * other than element, text and CDATA add nothing.
     */
    private String getAllNodes(Node node,String str) 
    {
        String result = str;
        int type = node.getNodeType();
        switch (type) {
            case Node.ELEMENT_NODE:
                nodeName=node.getNodeName();  
                NodeList list = node.getChildNodes();
                if (list != null) { 
                    int len = list.getLength();
                    for (int i = 0; i < len; i++) 
                        result = getAllNodes(list.item(i),result);
                }
         break;
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                // In a table, indentation between the row and cell elements is skipped as well.
                if(bInformalTable && (nodeName.equals("para") || node.getNodeValue().trim().length() == 0))
                {
                    String strVal = node.getNodeValue().replace('\n', ' ');
                    // Skips whitespace-only text nodes, such as the indentation between cells.
                    if (strVal.trim().length() > 0) // print only  if meaningful string
                    {
                        String strTemp;
                        if (firstRow) {
                                strTemp = result.concat(Tab);
                        }
                        else
                        {    
                            // Pads by the space the previous cell left in its 30-column slot.
                            strTemp = result.concat(Spacer.substring(0,Math.max(0, previousDiff)));
                        }
                        result = strTemp.concat(strVal);
                        // E.g. a cell "size" leaves 30 - 4 = 26 for the next cell's padding.
                        previousDiff = Spacer.length() - strVal.length();
                        firstRow=false;
                    }
                } 
                else if(bExample)
                {
                    result = result.concat(node.getNodeValue());
                }
                else if (nodeName.equals("term"))
                {
                    // Terms, commands, paragraphs and options are followed by a space so adjacent
                    // words do not run together.
                    result = result.concat(node.getNodeValue().replace('\n', ' ') + " ");
                }
                else 
                if (nodeName.equals("command") || nodeName.equals("para") || nodeName.equals("option") ) {
                    result = result.concat(node.getNodeValue().replace('\n', ' ')+ " ");
                }
                else if (nodeName.equals("manvolnum") ) {
                    // E.g. the text "1" becomes "(1)", while "1m" becomes "(1m)" and "n" stays
                    // "n".
                    if (Character.isDigit (node.getNodeValue().charAt(0)) ) // If it starts with a digit put it in parentheses
                        result = result.concat("("+node.getNodeValue().replace('\n', ' ')+")" );  
                    else
                        result = result.concat(node.getNodeValue().replace('\n', ' ')); 
                }
                else {
                    result = result.concat(node.getNodeValue().replace('\n', ' '));
                }
         break;
        }
        return result;
    }
    
    /**
     * Prints the subtree directly instead of building a string, using the same table state as
     * getAllNodes.
     */
    private void printAllNodes(Node node) 
    {
        int type = node.getNodeType();
        switch (type) {
            case Node.ELEMENT_NODE:
                nodeName=node.getNodeName();  
                NodeList list = node.getChildNodes();
                if (list != null) { 
                    int len = list.getLength();
                     for (int i = 0; i < len; i++) 
                        printAllNodes(list.item(i));
                 }
         break;
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                if(bInformalTable && nodeName.equals("para"))
                {
                    String strVal = node.getNodeValue().replace('\n', ' ');
                    if (firstRow) {
                        printWord(Tab); 
                    }
                    else
                    {    
                        printWord(Spacer.substring(0,Math.max(0, previousDiff))); 
                    }
                    printWord(strVal);
                    previousDiff = Spacer.length() - strVal.length();
                    firstRow =false;
                }
                else if (nodeName.equals("command") ) {
                    printWord(node.getNodeValue().replace('\n', ' ') + " ");
                }
                else {
                    String strVal = node.getNodeValue().replace('\n', ' ');
                    printWord(strVal);
                    // Only text in the final branch advances iCountCol; once it passes col, a new
                    // line indented by Tab is started and the count resets to the Tab width.
                    iCountCol +=strVal.length();
                    if(iCountCol>col)
                    {
                        printLine("");
                        printWord(Tab); 
                        iCountCol = Tab.length();
                    }
                }
         break;
       }
    }
    
    /* Print a Title */
    void printTitle( String str) {
        // Counts the title as one row towards the pause.
        if(str!=null)
        {
            println(str);
            checkForPrompt(); 
        }
    } 
      
    /* Intelligent printing or a single word*/   
    void printWord(String str) {
        if (str!=null) {   
            // Text longer than 74 characters (col minus the Tab width) goes through printLine so
            // it is wrapped; shorter text is printed as it is.
            if (str.length()+Tab.length()>col)
                printLine(str);
            else
                print(str);
        }  
    }
    /* Print a line followed by a carriage return. */
    void println (String str) {
        if (io == null ) {
            System.out.println(str);
        }else {
            io.println(str);
        }
    }
    
    /** Print a string.
     * @param str the text to be printed.
     */
    void print (String str) {
        if (io == null ) {
            System.out.print(str);
        }else {
            io.print(str);
        }
    }
    
    /* Print a line of text, wrapping breaks on word boundaries */
    void printLine (String str) {
        // Splits on spaces and prints each token followed by a space, breaking to a new
        // Tab-indented line when the count passes col.
        if (str!=null) {
            StringTokenizer st = new StringTokenizer (str," ");
            // The count starts at 30, not 0, so with 9-character tokens (each adding 10) the fifth
            // token reaches 80 and moves to a new line.
            int LetterCount = Spacer.length(); 
            while (st.hasMoreTokens()) {
                String token =  st.nextToken();
                LetterCount = LetterCount + token.length()+ 1;
                // A token with embedded newlines is rebuilt so every line after a newline starts
                // with Tab, and the count restarts at 30 for the line it ends on.
                if (token.indexOf('\n')>-1){ 
                    StringTokenizer st2 = new StringTokenizer (token,"\n");  
                    if (st2.hasMoreTokens()) {  
                        String temp= st2.nextToken();
                        if (token.indexOf('\n')==0)
                            temp="\n"+Tab+temp;
                        while (st2.hasMoreTokens()) {
                             temp=temp+"\n"+Tab+st2.nextToken();
                             LetterCount = Spacer.length();
                        }
                        token=temp;  
                    }
                }   
                if (LetterCount > col) {
                    print("\n");
                    checkForPrompt();
                    print(Tab);  
                    LetterCount = Spacer.length();
                }
                print(token + " ");
            }   
            // Each call ends its output with a newline and counts one row.
            print("\n");
            checkForPrompt();
        }  
    } 

    /**
     * Once the count passes 22, prints the localized prompt and blocks reading System.in up to a
     * newline or end of stream, even when output goes to io.
     */
    private void checkForPrompt ()
    {
         iCountRow ++;
         if (iCountRow>row) {
            print(getLocalizedString("PressEnterToContinue")+">");
            try {
                int c;
                while ((c = System.in.read()) != '\n' && c != -1);
            } catch (IOException ioe) {
                println(ioe.getMessage());
            }
            iCountRow = 0;
        }
    }
    /**
     * Needs exactly one argument, which is looked up as a class-path resource name; any other
     * count prints the usage text and exits with status 0.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: java XMLManReader [XML URI] ");
            System.exit(0);
        }
        String XMLFile= args[0]; 
        new XMLManReader (XMLFile);
    }
}
