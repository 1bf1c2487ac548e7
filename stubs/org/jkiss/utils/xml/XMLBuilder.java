// Stand-in for the maker's XML writer (org.jkiss.utils.xml): elements with escaped attributes, optionally indented.
package org.jkiss.utils.xml;

import java.io.IOException;
import java.io.Writer;

public class XMLBuilder {

    public class Element implements AutoCloseable {
        private final String name;

        private Element(String name) {
            this.name = name;
        }

        @Override
        public void close() throws IOException {
            depth--;
            if (tagOpen) {
                writer.write("/>");
                tagOpen = false;
            } else {
                indent();
                writer.write("</" + name + ">");
            }
        }
    }

    private final Writer writer;
    private boolean butify;
    private boolean tagOpen;
    private int depth;

    public XMLBuilder(Writer writer, String encoding) throws IOException {
        this.writer = writer;
        writer.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
    }

    public void setButify(boolean butify) {
        this.butify = butify;
    }

    public Element startElement(String name) throws IOException {
        if (tagOpen) {
            writer.write(">");
        }
        indent();
        writer.write("<" + name);
        tagOpen = true;
        depth++;
        return new Element(name);
    }

    public void addAttribute(String name, String value) throws IOException {
        writer.write(" " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "\"");
    }

    public void addAttribute(String name, boolean value) throws IOException {
        addAttribute(name, String.valueOf(value));
    }

    public void flush() throws IOException {
        writer.flush();
    }

    private void indent() throws IOException {
        if (butify) {
            writer.write("\n" + "\t".repeat(depth));
        }
    }
}
