package com.solsatix.blowtorch2.lib.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import com.solsatix.blowtorch2.lib.WindowHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IconCommandTest {

    private WindowHost host;

    @Before
    public void connect() throws Exception {
        host = WindowHost.onStandInWorld();
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void listShowsTheBuiltInSetsAndTheirIcons() throws Exception {
        // Lists all sets, then one existing set and one unknown set; the three replies pile up in
        // the output view and are checked together.
        host.type(".icon list");
        host.type(".icon list fantasy");
        host.type(".icon list weapons");
        String shown = host.shown();
        // The fantasy set is expected with a count of 1, and its sword icon by name.
        assertTrue(shown.contains("fantasy (1)"));
        assertTrue(shown.contains("sword"));
        assertTrue(shown.contains("No built-in set weapons."));
    }

    @Test
    public void setStoresTheFaceForTheButtonAndOffClearsIt() throws Exception {
        // Quotes keep the two-word button name together. With no set named, the face lands on
        // main, stored as builtin: followed by the set and the icon.
        host.type(".icon set \"look north\" sword");
        assertEquals("builtin:fantasy/sword", faces().getProperty("look north\nmain"));
        host.type(".icon set \"look north\" off");
        assertNull(faces().getProperty("look north\nmain"));
        // An unknown icon prints an error and stores nothing, so the entry cleared just before
        // stays absent.
        host.type(".icon set \"look north\" axe");
        assertTrue(host.shown().contains("No icon axe."));
        assertNull(faces().getProperty("look north\nmain"));
    }

    @Test
    public void folderPickerChoosesTheFolderWhoseFilesBecomeFaces() throws Exception {
        // Files go under the app cache: shield.png at the top, knight.png one folder down, and
        // broken.png. Each is later chosen by its path relative to the picked folder.
        File icons = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icons");
        new File(icons, "portrait").mkdirs();
        // Real PNG bytes copied from a built-in face, for the two files that are meant to be good.
        byte[] png = Files.readAllBytes(new File("src/main/assets/buttonfaces/fantasy/sword.png").toPath());
        Files.write(new File(icons, "shield.png").toPath(), png);
        Files.write(new File(icons, "portrait/knight.png").toPath(), png);
        // Empty: Robolectric's default graphics take any bytes for a picture.
        Files.write(new File(icons, "broken.png").toPath(), new byte[0]);
        // Document ids are paths relative to the cache folder, so the picked folder's own id is
        // "icons".
        Folder.root = icons.getParentFile();
        // Registered under the authority icons.test, which the tree URI below names.
        Robolectric.buildContentProvider(Folder.class).create("icons.test");
        // The command is expected to start the folder picker for a result; the shadow records that
        // start so the test can answer it.
        host.type(".icon folder");
        ShadowActivity window = shadowOf(host.activity.get());
        ShadowActivity.IntentForResult pick = window.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri("icons.test", "icons");
        // Answers the picker with the tree and a read grant; the window is then expected to store
        // the tree URI with the service.
        window.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertEquals(tree.toString(), IconFolder.readUri(host.service));
        host.type(".icon set \"look north\" shield");
        // The b12 button's face goes on the flip set, keyed "b12\nflip", and a path with a folder
        // names a file below the picked root.
        host.type(".icon set b12 flip portrait/knight.png");
        host.type(".icon set b13 broken.png");
        assertEquals("named:shield.png", faces().getProperty("look north\nmain"));
        assertEquals("named:portrait/knight.png", faces().getProperty("b12\nflip"));
        // The empty file is refused, so no face is stored for b13 and a message is printed
        // instead.
        assertNull(faces().getProperty("b13\nmain"));
        assertTrue(host.shown().contains("That file is not a usable image."));
    }

    /** A document tree over the files under {@code root}; a document's id is its path there. */
    public static class Folder extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric builds sees it; it must be set before
         * the provider is built.
         */
        static File root;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The document id is taken as a path under root.
            File file = new File(root, DocumentsContract.getDocumentId(uri));
            MatrixCursor rows = new MatrixCursor(columns);
            // A URI ending in /children asks for the folder's listing; any other URI asks for the
            // one document.
            for (File row : uri.getPath().endsWith("/children") ? file.listFiles() : new File[] {file}) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Each requested column is filled: the file name, the path relative to root as
                    // the id, and for any other column the folder or PNG MIME type.
                    values[i] = columns[i].equals(DocumentsContract.Document.COLUMN_DISPLAY_NAME) ? row.getName()
                            : columns[i].equals(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
                                    ? root.toPath().relativize(row.toPath()).toString()
                            : row.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "image/png";
                }
                rows.addRow(values);
            }
            return rows;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens read-only whatever mode is asked, using the same id-to-path mapping as query.
            return ParcelFileDescriptor.open(new File(root, DocumentsContract.getDocumentId(uri)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // The tree answers only reads: it gives no type, and the writes below change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Properties faces() throws Exception {
        // The faces file is loaded afresh from the service's files folder on each call, so each
        // assert sees what the last command wrote.
        Properties faces = new Properties();
        try (InputStream in = new FileInputStream(new File(host.service.getFilesDir(), ButtonFaces.FILE))) {
            faces.load(in);
        }
        return faces;
    }
}
