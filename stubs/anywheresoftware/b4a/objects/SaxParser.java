// Stand-in for the B4A library class anywheresoftware.b4a.objects.SaxParser, written from the app's call sites:
// parses XML with the JDK's SAX parser and raises <prefix>_startelement / <prefix>_endelement on the module's BA.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.List;
import java.io.InputStream;
import java.util.ArrayDeque;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class SaxParser {
    // Names of the open ancestor elements of the element whose event runs.
    public List Parents = new List();
    private BA ba;

    public void Initialize(BA ba) {
        this.ba = ba;
        Parents.Initialize();
    }

    public void Parse(InputStream in, String prefix) throws Exception {
        Parents.Initialize();
        boolean raise = ba != null && prefix != null && !prefix.isEmpty();
        ArrayDeque<StringBuilder> texts = new ArrayDeque<>();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(in, new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                String name = localName.isEmpty() ? qName : localName;
                if (raise) ba.raiseEvent(SaxParser.this, prefix + "_startelement", uri, name, new AttributesWrapper(attributes));
                Parents.Add(name);
                texts.push(new StringBuilder());
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                if (!texts.isEmpty()) texts.peek().append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                String name = localName.isEmpty() ? qName : localName;
                Parents.getObject().remove(Parents.getSize() - 1);
                StringBuilderWrapper text = new StringBuilderWrapper();
                text.Initialize();
                text.Append(texts.pop().toString());
                if (raise) ba.raiseEvent(SaxParser.this, prefix + "_endelement", uri, name, text);
            }
        });
    }

    public static class AttributesWrapper {
        private final Attributes attributes;

        AttributesWrapper(Attributes attributes) {
            this.attributes = new AttributesImpl(attributes);
        }

        public String GetValue2(String uri, String name) {
            String v = attributes.getValue(uri, name);
            return v == null ? "" : v;
        }
    }
}
