/*
 * Feeds hand-written XML through the catalog and chapter SAX handlers and checks the objects they
 * build. parse turns on namespace awareness so the handlers receive local names, then streams the
 * UTF-8 bytes. The catalog case expects every record element to start an entry whatever its letter
 * case; the chapter case checks which tag fills which field.
 */
package iReader.main.pharse;

import static org.junit.Assert.assertEquals;

import iReader.main.dataclass.Content_Data;
import iReader.main.dataclass.Menu_Data;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class PharserTest {
	static void parse(String xml, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
	}

	@Test
	public void catalogXmlBecomesMenuData() throws Exception {
		MenuPharser handler = new MenuPharser(null);
		parse("<list><TID>9</TID><RCatalogData><TID>1</TID><TTitle>漫画周刊</TTitle><TCopyright>编辑部</TCopyright>"
				+ "<CUpdate>2013-01-15 08:00:00</CUpdate><CID>1010</CID><CTitle>第10期</CTitle><CSubTitle>本期</CSubTitle>"
				+ "<CSize>494</CSize><CURL>pack/1010_c.zip</CURL><Logo>http://books.example/logo/1.png</Logo></RCatalogData>"
				+ "<rcatalogdata><tid>2</tid></rcatalogdata></list>", handler);
		ArrayList<Menu_Data> list = handler.GetMenulist();
		assertEquals(2, list.size()); // tags match in any case; the TID outside a record is ignored
		Menu_Data menu = list.get(0);
		assertEquals(1, menu.GetTID());
		assertEquals("漫画周刊", menu.GetMenuname());
		assertEquals("编辑部", menu.GetCopyRight());
		assertEquals("2013-01-15 08:00:00", menu.GetUpdate());
		// In a catalog record, CID becomes the last spider id, unlike in a chapter record.
		assertEquals(1010, menu.GetLastSpiderID());
		assertEquals("第10期", menu.GetLastTitle());
		assertEquals("本期", menu.GetLastSubTitle());
		assertEquals("pack/1010_c.zip", menu.GetPackURL());
		// The logo is kept as the full address, unchanged.
		assertEquals("http://books.example/logo/1.png", menu.GetLogo());
		assertEquals(2, list.get(1).GetTID());
	}

	@Test
	public void chapterXmlBecomesContentData() throws Exception {
		ContentPharser handler = new ContentPharser(null);
		// The second record holds only TID, yet it still counts as an entry.
		parse("<list><RContentData><CID>7</CID><TID>1</TID><CUpdate>2013-01-15 08:00:00</CUpdate><CTitle>第10期</CTitle>"
				+ "<CSubtitle>本期</CSubtitle><CURL>pack/1010_c.zip</CURL><CSize>781</CSize></RContentData>"
				+ "<RContentData><TID>1</TID></RContentData></list>", handler);
		ArrayList<Content_Data> list = handler.GetContentList();
		assertEquals(2, list.size());
		Content_Data content = list.get(0);
		// In a chapter record, TID maps to MID.
		assertEquals(1, content.GetMID());
		assertEquals("2013-01-15 08:00:00", content.GetUpDate());
		assertEquals("第10期", content.GetTitle());
		assertEquals("本期", content.GetSubTitle());
		// CURL fills the Compress URL and CSize the Purefont size, so each tag feeds one fixed
		// version.
		assertEquals("pack/1010_c.zip", content.GetURLCompress());
		assertEquals(781, content.GetSizePurefont());
		assertEquals(0, content.GetSpiderID()); // CID is not the spider id
	}
}
