/*
 * SAX handler that turns RContentData elements into Content_Data objects collected in a list.
 * startElement opens a new object at each RContentData tag and clears the text buffer. characters
 * accumulates the element text. endElement copies the buffered text into the matching field, and
 * adds the object to the list when RContentData closes. Fields are set only while inside an entry,
 * and tag names are compared case-insensitively.
 */
package iReader.main.pharse;

import iReader.main.dataclass.Content_Data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML 解析类 解析册内容集数据
 *
 */
public class ContentPharser extends DefaultHandler {
    final String ENTRY_TAG = "RContentData";// 册内容标签

    final String ENTRY_CID = "CID";// 集数
    final String ENTRY_TID = "TID";// MID
    final String ENTRY_UPDATE = "CUpdate";
    final String ENTRY_CTitle = "CTitle";// title
    final String ENTRY_CSUBTITLE = "CSubtitle";// subtitle
    final String ENTRY_CSize = "CSize";// size



    final String ENTRY_CURL = "CURL";//URL
    private StringBuilder currentDataBuilder;// 当前的文本

    private ArrayList<Content_Data> listContent = null;// 册内容集数据集合
    private Content_Data content_Data = null;// 册内容 集数据类
    /**
     * True between an RContentData start tag and its end tag; child tags outside an entry are
     * ignored.
     */
    private Boolean m_bFindElement = false;// 册内容标识状态

    public ArrayList<Content_Data> GetContentList() {
        return listContent;
    }

    public ContentPharser(ArrayList<Content_Data> list) {

        // startDocument replaces this list with a fresh one. Parsed entries must therefore be read
        // from GetContentList after parsing, not from the list passed in here.
        listContent = list;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        listContent = new ArrayList<Content_Data>();
        currentDataBuilder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase(ENTRY_TAG)) {
            m_bFindElement = true;
            content_Data = new Content_Data();// 册内容 集数据类
        }
        // The buffer is cleared on every start tag, so it holds only the text after the last tag.
        // An element's text is captured correctly only if it has no child elements.
        currentDataBuilder.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        String chars = null;
        if (m_bFindElement) {
            chars = currentDataBuilder.toString();// 当前文本内容
            if (localName.equalsIgnoreCase(ENTRY_CID)) {// 集数不处理

            } else if (localName.equalsIgnoreCase(ENTRY_TID)) {// MID
                // Integer.valueOf does not trim, so an empty or padded TID throws
                // NumberFormatException and stops parsing. The same holds for CSize.
                content_Data.SetMID(Integer.valueOf(chars));
            } else if (localName.equalsIgnoreCase(ENTRY_UPDATE)) {// Update
                content_Data.SetUpdate(chars);
            } else if (localName.equalsIgnoreCase(ENTRY_CTitle)) {// title
                content_Data.SetTitle(chars);
            } else if (localName.equalsIgnoreCase(ENTRY_CSUBTITLE)) {// subtitle
                content_Data.SetSubTitle(chars);
            } else if (localName.equalsIgnoreCase(ENTRY_CURL)) {// 普通压缩包
                content_Data.SetURLCompress(chars);
            }
            else if (localName.equalsIgnoreCase(ENTRY_CSize)) {// 纯文本数据压缩包的大小
                content_Data.SetSizePurefont(Integer.valueOf(chars));
            }

            else if (localName.equalsIgnoreCase(ENTRY_TAG)) {
                listContent.add(content_Data);
                m_bFindElement = false;
            }
        }
        currentDataBuilder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // The parser may deliver one text node over several calls, so text is appended rather than
        // assigned.
        currentDataBuilder.append(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

}
