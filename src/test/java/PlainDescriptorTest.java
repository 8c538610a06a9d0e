/*
 * Starts Album from a descriptor holding only the four MIDlet attributes and checks the behaviour
 * when the optional ones are absent: About shows a fixed text of Album's own, and an opened
 * article offers no Send MMS command.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A phone whose descriptor has neither MB-Creator-Info nor MB-Send-SMS. */
public class PlainDescriptorTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aboutShowsTheFixedTextAndSendMmsIsNotOffered() throws Exception {
        File descriptor = folder.newFile("Album.jad");
        FileWriter out = new FileWriter(descriptor);
        // Only the attributes the emulator needs to find and start the MIDlet.
        out.write("MIDlet-1: Album, , Album\nMIDlet-Name: Album\nMIDlet-Vendor: Album developers\nMIDlet-Version: 1.0\n");
        out.close();
        Album album = Phone.start(descriptor.getPath());

        Phone.command("UI-About");
        assertEquals("http://www.creator.example", Phone.field(Phone.current(), "text"));

        album.setDisplay(album.getArticleList());
        Phone.display().commandAction(List.SELECT_COMMAND, Phone.current());
        // Selecting a row still opens a plain ArticleCanvas; only the command is left out.
        assertEquals(ArticleCanvas.class, Phone.current().getClass());
        assertNull(Phone.find("UI-Send-MMS"));
    }
}
