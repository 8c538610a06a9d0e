/*
 * Sends articles as a multimedia message along the full user path (list, article, recipient form,
 * message box) and checks what reaches the outbox folder named by the mms.outbox system property.
 * Each send leaves a folder whose name ends with "-" and the number, holding the SMIL layout
 * index.smil and one file per part. HEAD and FOOT are the fixed start and end of that layout, so
 * each test compares the whole document.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MmsSenderTest {
    private static final String HEAD = "<smil><head><layout><root-layout /><region id=\"Image\" /><region id=\"Text\" /></layout></head><body><par><seq>";
    private static final String FOOT = "</seq></par></body></smil>";

    @ClassRule
    public static TemporaryFolder outbox = new TemporaryFolder();

    private static Album album;

    @BeforeClass
    public static void startAlbum() throws Exception {
        // The property is set before the MIDlet starts, so the outbox is the temporary folder from
        // the first send.
        System.setProperty("mms.outbox", outbox.getRoot().getPath());
        album = Phone.start();
    }

    @Test
    public void articleWithPictureAndMessage() throws Exception {
        File sent = send(0, "5550101", "Look at this");
        // With a personal message, a 5 second text slide comes first, then a 10 second slide
        // pairing the picture with the article body.
        assertEquals(HEAD + "<par><text src=\"personal.txt\" region=\"Text\" dur=\"5s\" /></par>"
                + "<par><img src=\"photo.jpg\" region=\"Image\" dur=\"10s\" /><text src=\"message.txt\" region=\"Text\" dur=\"10s\" /></par>"
                + FOOT, read(sent, "index.smil"));
        assertEquals("Look at this", read(sent, "personal.txt"));
        // The picture is sent as the exact bytes of the bundled JPEG.
        assertArrayEquals(Files.readAllBytes(new File("src/main/resources/harbour.jpg").toPath()), Files.readAllBytes(new File(sent, "photo.jpg").toPath()));
        assertEquals(album.getCurrentArticle().getBody(), read(sent, "message.txt"));
        assertEquals(Arrays.asList("index.smil", "message.txt", "personal.txt", "photo.jpg"), files(sent));
    }

    @Test
    public void articleWithoutPictureOrMessage() throws Exception {
        // Row 2 has no picture and the message is empty, so the layout keeps only the body slide
        // and the folder holds just two files.
        File sent = send(2, "5550102", "");
        assertEquals(HEAD + "<par><text src=\"message.txt\" region=\"Text\" dur=\"10s\" /></par>" + FOOT,
                read(sent, "index.smil"));
        assertEquals("This album collects the pictures and stories sent in by readers over the year. "
                + "Thank you to everyone who took part. New articles come with the next edition.", read(sent, "message.txt"));
        assertEquals(Arrays.asList("index.smil", "message.txt"), files(sent));
    }

    /** Sends the article of a list row as a user does, and returns its folder in the outbox. */
    private static File send(int row, String number, String message) throws Exception {
        List list = album.getArticleList();
        list.setSelectedIndex(row, true);
        album.setDisplay(list);
        Phone.display().commandAction(List.SELECT_COMMAND, Phone.current());
        Phone.command("UI-Send-MMS");
        ((TextField) ((MmsSendForm) Phone.current()).get(0)).setString(number);
        Phone.command("UI-Next");
        ((TextBox) Phone.current()).setString(message);
        // The alert appears before the files are written, so joining the sending thread waits up
        // to 5 seconds for them.
        Phone.command("UI-Send");
        assertEquals("Message sent", ((Alert) Phone.current()).getString());
        album.sending.join(5000);
        // Each test uses its own number, which keeps its folder apart in the shared outbox.
        File[] folders = outbox.getRoot().listFiles((dir, name) -> name.endsWith("-" + number));
        assertEquals(1, folders.length);
        return folders[0];
    }

    private static java.util.List<String> files(File folder) {
        String[] names = folder.list();
        // Sorted because File.list gives no fixed order.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static String read(File folder, String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder, name).toPath()), "UTF-8");
    }
}
