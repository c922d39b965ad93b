// Stand-in for the B4A runtime class anywheresoftware.b4a.keywords.StringBuilderWrapper, written from the app's
// call sites (also the text argument of SaxParser's EndElement event).
package anywheresoftware.b4a.keywords;

public class StringBuilderWrapper {
    private StringBuilder sb = new StringBuilder();

    public void Initialize() {
        sb = new StringBuilder();
    }

    public StringBuilderWrapper Append(String text) {
        sb.append(text);
        return this;
    }

    public String ToString() {
        return sb.toString();
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
