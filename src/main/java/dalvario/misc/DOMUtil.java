package dalvario.misc;

import java.awt.Rectangle;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for the XML files of the client
 */
public abstract class DOMUtil {

  /** Returns the document element of the XML file at <code>url</code> */
  public static Element parse(URL url) throws Exception {
    InputStream is = url.openStream();
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(is).getDocumentElement();
    } finally {
      is.close();
    }
  }

  /** Returns the descendant of <code>e</code> whose id attribute is <code>id</code> */
  public static Element get(Element e, String id) {
    NodeList list = e.getElementsByTagName("*");
    for (int t = 0; t < list.getLength(); t++) {
      Element c = (Element) list.item(t);
      if (c.getAttribute("id").equals(id)) return c;
    }
    throw new RuntimeException("No element with id '" + id + "' in <" +
                               e.getTagName() + ">");
  }

  /** Reads the attributes x, y, w and h; a missing one reads 0 */
  public static Rectangle getRect(Node n) {
    NamedNodeMap a = n.getAttributes();
    return new Rectangle(intAttr(a, "x"), intAttr(a, "y"),
                         intAttr(a, "w"), intAttr(a, "h"));
  }

  private static int intAttr(NamedNodeMap a, String name) {
    Node n = a.getNamedItem(name);
    return (n == null) ? 0 : Integer.parseInt(n.getNodeValue().trim());
  }
};
