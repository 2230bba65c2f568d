package com.nd.handwriting.ndnotepad.Imp.document;

import com.nd.handwriting.ndnotepad.Imp.write.NotePage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved form of a notebook: its settings and its pages in order.
 */
public class Document {
    private DocumentSettings settings;
    private final List<NotePage> pages = new ArrayList<>();

    public Document(String title) {
        settings = new DocumentSettings(title);
    }

    public DocumentSettings getSettings() {
        return settings;
    }

    /**
     * Reads settings written by DocumentSettings.write; they become the document's.
     */
    public DocumentSettings readSettings(DataInputStream in) throws IOException {
        settings = new DocumentSettings(in.readUTF());
        return settings;
    }

    public List<NotePage> getPages() {
        return pages;
    }

    /**
     * Settings a page carries: the notebook's title.
     */
    public static class DocumentSettings {
        private final String title;

        public DocumentSettings(String title) {
            this.title = title;
        }

        public void write(DataOutputStream out) throws IOException {
            out.writeUTF(title);
        }

        public DocumentSettings copy() {
            return new DocumentSettings(title);
        }
    }
}
