/*
 * SAX handler that builds a list of Menu_Data catalogue entries from RCatalogData elements. It
 * follows a start, characters, end pattern. A new Menu_Data starts at each RCatalogData tag, each
 * child element's text goes into the matching field when that element ends, and the entry is
 * appended when RCatalogData closes. The CID child becomes the entry's last spider ID, which
 * MenuDalHelper later compares with stored content to flag news.
 */
package iReader.main.pharse;

import android.util.Log;

import iReader.main.dataclass.Menu_Data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML解析类 解析目录数据
 *
 */
public class MenuPharser extends DefaultHandler {

    final String ENTRY_TAG = "RCatalogData";// 册目录节点
    final String ENTRY_TID = "TID";
    final String ENTRY_TTitle = "TTitle";// 册目录名称
    final String ENTRY_TCopyright = "TCopyright";// 册目录版权

    final String ENTRY_CUpdate = "CUpdate";


    final String ENTRY_CID = "CID";
    final String ENTRY_CTitle = "CTitle";

    final String ENTRY_CSubTitle = "CSubTitle";

    final String ENTRY_CSize = "CSize";// size
    final String ENTRY_CURL = "CURL";



    final String ENTRY_LOGO = "Logo";
    private StringBuilder currentDataBuilder;

    private ArrayList<Menu_Data> list_Menu = null;
    private Menu_Data menu_Data = null;
    /**
     * Set only inside an RCatalogData element, so tags with the same names elsewhere in the
     * document are skipped.
     */
    private Boolean m_bFindElement = false;

    public MenuPharser(ArrayList<Menu_Data> list) {
        // Replaced in startDocument, so results must be read through GetMenulist once parsing
        // ends.
        list_Menu = list;
    }

    public ArrayList<Menu_Data> GetMenulist() {
        return list_Menu;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        Log.i("Menu", "文档解析开始");
        // Each document gets a new list, so a handler reused for a second parse returns only that
        // document's entries.
        list_Menu = new ArrayList<Menu_Data>();
        currentDataBuilder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        super.startElement(uri, localName, qName, attributes);

        if (localName.equalsIgnoreCase(ENTRY_TAG)) {
            m_bFindElement = true;
            menu_Data = new Menu_Data();// 册目录类
        }
        // Text is collected afresh for each element, and text before a nested child is discarded.
        // Only leaf elements yield values.
        currentDataBuilder.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        String chars = null;
        if (m_bFindElement) {
            chars = currentDataBuilder.toString();

            if (localName.equalsIgnoreCase(ENTRY_TID)) {
                // Integer.parseInt rejects empty or padded text with NumberFormatException, which
                // ends the parse. TID, CID and CSize are all parsed this way.
                int id = Integer.parseInt(chars);
                menu_Data.SetTID(id);
            } else if (localName.equalsIgnoreCase(ENTRY_TTitle)) {
                menu_Data.SetMenuname(chars);
            } else if (localName.equalsIgnoreCase(ENTRY_TCopyright)) {
                menu_Data.SetCopyRight(chars);
            } else if (localName.equalsIgnoreCase(ENTRY_CUpdate)) {
                menu_Data.SetUpdate(chars);
            } else if (localName.equalsIgnoreCase(ENTRY_CID)) {
                int id = Integer.parseInt(chars);
                menu_Data.SetLastSpiderID(id);
            } else if (localName.equalsIgnoreCase(ENTRY_CTitle)) {
                menu_Data.SetLastTitle(chars);
            }
            else if (localName.equalsIgnoreCase(ENTRY_CSubTitle)) {
                menu_Data.SetLastSubTitle(chars);
            }
            else if (localName.equalsIgnoreCase(ENTRY_CSize)) {//整个包的纯文本大小
                int i = Integer.parseInt(chars);
                menu_Data.SetPacksize(i);
            }
            else if (localName.equalsIgnoreCase(ENTRY_CURL)) {//pack包
                menu_Data.SetPackURL(chars);
            }
            else if (localName.equalsIgnoreCase(ENTRY_LOGO)) {//LOGO
                menu_Data.SetLogo(chars);
            }
            else if (localName.equalsIgnoreCase(ENTRY_TAG)) {
                // menu_Data is added as it stands, so any fields whose tags were missing keep
                // their Menu_Data defaults.
                list_Menu.add(menu_Data);
                m_bFindElement = false;

            }
        }
        currentDataBuilder.setLength(0);

    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // Text can arrive across several calls, so it is appended here and endElement reads the
        // whole run at once.
        currentDataBuilder.append(ch, start, length);
    }

}
