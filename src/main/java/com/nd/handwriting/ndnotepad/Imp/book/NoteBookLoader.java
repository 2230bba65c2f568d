/*
 * Turns notebooks into bytes or files and reads them back. toBytes writes a version int, the
 * document settings, a page count, then each page's own encoding, and read undoes these steps in
 * the same order. Loading from bytes turns any read failure into null, while loading from a file
 * passes IOException to the caller. One shared instance is made by init and handed out by
 * getInstance, which returns null until init has run.
 */
package com.nd.handwriting.ndnotepad.Imp.book;

import android.content.Context;
import android.util.Log;

import com.nd.handwriting.ndnotepad.Imp.document.Document;
import com.nd.handwriting.ndnotepad.Imp.write.NotePage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns documents into bytes and files and back. Layout: version 1, the document settings, the
 * page count, then each page in NotePage's own format.
 */
public class NoteBookLoader {
    private static final int VERSION = 1;
    private static NoteBookLoader instance;

    public static void init(Context context) {
        if (instance == null) {
            instance = new NoteBookLoader();
        }
    }

    public static NoteBookLoader getInstance() {
        return instance;
    }

    /**
     * Images saved beside the file are looked up in its folder.
     */
    public NoteBook load(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The file's parent folder is passed on so that pages can find images saved beside it.
            return new NoteBook(read(new DataInputStream(in), file.getParentFile()));
        }
    }

    /**
     * Returns null when the bytes are not a notebook.
     */
    public NoteBook load(byte[] data) {
        try {
            return new NoteBook(read(new DataInputStream(new ByteArrayInputStream(data)), null));
        } catch (IOException | RuntimeException e) {
            Log.w("NoteBookLoader", "Cannot read notebook data", e);
            return null;
        }
    }

    public void save(Document document, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(toBytes(document));
        }
    }

    public byte[] toBytes(Document document) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(VERSION);
        document.getSettings().write(out);
        out.writeInt(document.getPages().size());
        for (NotePage page : document.getPages()) {
            page.writeTo(out);
        }
        out.flush();
        return bytes.toByteArray();
    }

    private Document read(DataInputStream in, File folder) throws IOException {
        // Data whose first int is not 1 is rejected before anything else is read.
        if (in.readInt() != VERSION) {
            throw new IOException("Unknown notebook version");
        }
        // The empty title is replaced by readSettings, which must run before the pages because the
        // settings come first in the stream.
        Document document = new Document("");
        document.readSettings(in);
        int count = in.readInt();
        // A count of zero gives a document with no pages, and the NoteBook constructor then adds a
        // blank one.
        for (int i = 0; i < count; i++) {
            document.getPages().add(new NotePage(in, document, folder));
        }
        return document;
    }
}
