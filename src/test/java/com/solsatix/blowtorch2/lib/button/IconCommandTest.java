package com.solsatix.blowtorch2.lib.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solsatix.blowtorch2.lib.WindowHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        host.type(".icon list");
        host.type(".icon list fantasy");
        host.type(".icon list weapons");
        String shown = host.shown();
        assertTrue(shown.contains("fantasy (1)"));
        assertTrue(shown.contains("sword"));
        assertTrue(shown.contains("No built-in set weapons."));
    }

    @Test
    public void setStoresTheFaceForTheButtonAndOffClearsIt() throws Exception {
        host.type(".icon set \"look north\" sword");
        assertEquals("builtin:fantasy/sword", faces().getProperty("look north\nmain"));
        host.type(".icon set \"look north\" off");
        assertNull(faces().getProperty("look north\nmain"));
        host.type(".icon set \"look north\" axe");
        assertTrue(host.shown().contains("No icon axe."));
        assertNull(faces().getProperty("look north\nmain"));
    }

    @Test
    public void folderOpensThePickerAndKeepsTheChosenFolder() throws Exception {
        host.type(".icon folder");
        ShadowActivity window = shadowOf(host.activity.get());
        ShadowActivity.IntentForResult pick = window.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AIcons");
        window.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertEquals(tree.toString(), IconFolder.readUri(host.service));
    }

    private Properties faces() throws Exception {
        Properties faces = new Properties();
        try (InputStream in = new FileInputStream(new File(host.service.getFilesDir(), ButtonFaces.FILE))) {
            faces.load(in);
        }
        return faces;
    }
}
