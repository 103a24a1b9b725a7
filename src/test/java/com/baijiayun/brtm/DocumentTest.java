/*
 * Tests the document and whiteboard features of a room end to end: uploading files, turning them
 * into room documents, paging in sync, drawing shapes and animated slides. Helpers chain as
 * upload, then transfer, then open. upload sends a file and parses the server's data object into
 * an upload model. transfer adds that model to the room and returns the id the document listener
 * reports. open shows a document's view in an 800x450 activity. Listener callbacks write short
 * lines into each member's events, which the tests await, and shapes are checked by reading pixel
 * alpha in the screenshot of all shapes. The last test checks shape conversion alone, with no
 * room.
 */
package com.baijiayun.brtm;

import static org.jaltavia.sdk.Waiting.pause;
import static org.jaltavia.sdk.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.listener.IBRTMResponseCallback;
import com.baijiayun.brtm.listener.defalutImpl.BRTMSimpleDocumentListener;
import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.BRTMUploadDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocTranslateProgressModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomDocUpdateModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.response.BRTMRemarkInfoModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAddModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAllModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocDelModel;
import com.baijiayun.brtm.ppt.shape.DoodleShape;
import com.baijiayun.brtm.ppt.shape.Shape;
import com.baijiayun.brtm.util.BRTMShapeConverter;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMDocumentManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.reactivex.plugins.RxJavaPlugins;
import rxnet.http.HttpCallback;
import rxnet.http.HttpException;
import rxnet.http.HttpResponse;
import servers.DocStubServer;
import servers.RoomStubServer;

/**
 * Native graphics mode gives bitmaps and views real pixels, which ink and the page-image wait
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentTest {

    /** A member of a room whose documents are on, with the document list. */
    private static RoomMember join(String roomId, int userId) throws Exception {
        // The document server is started before the join, and rtmAbilities is set to 1 before it
        // so the login already has documents on, as the comment below relies on.
        DocStubServer.start();
        RoomStubServer.room(roomId).rtmAbilities = 1;
        // The listener is attached only after join returns, so the list is asked for again below
        // and its arrival awaited.
        RoomMember m = listen(RoomMember.join(roomId, userId));
        // docs are on since the login, so this asks for the document list again
        m.room.enableDocumentService();
        // Any "all n" line counts; the size is not checked here.
        waitFor("document list", () -> m.events.stream().anyMatch(e -> e.startsWith("all ")));
        return m;
    }

    /** The member, its document listener writing into its events. */
    private static RoomMember listen(RoomMember m) {
        m.room.setDocumentListener(new BRTMSimpleDocumentListener() {
            @Override
            public void onAllDocumentsReceived(BRTMResRoomDocAllModel all) {
                // The shape of each line matters: transfer parses "added <name> <id>" and join
                // waits for "all <n>".
                m.events.add("all " + all.docList.size());
            }

            @Override
            public void onDocumentAdded(BRTMResRoomDocAddModel add) {
                m.events.add("added " + add.doc.name + " " + add.doc.id);
            }

            @Override
            public void onDocumentDeleted(BRTMResRoomDocDelModel del) {
                m.events.add("deleted " + del.docId);
            }

            @Override
            public void onDocumentUpdated(BRTMResRoomDocUpdateModel update) {
                m.events.add("updated " + update.docId + " page " + update.docUpdateExtraModel.page);
            }

            @Override
            public void onWhiteboardPageAdded() {
                m.events.add("board added");
            }

            @Override
            public void onPageSelected(BRTMResRoomPageChangeModel page) {
                // Page lines read docId/page, so the animated test awaits the slides id followed
                // by /1.
                m.events.add("page " + page.docId + "/" + page.page);
            }
        });
        return m;
    }

    private static IBRTMDocumentManager docs(RoomMember m) {
        return m.room.getDocumentManager();
    }

    /**
     * Waits until the reference holds a value, so a callback that set null would never end the
     * wait.
     */
    private static <T> T result(AtomicReference<T> ref, String what) {
        waitFor(what, () -> ref.get() != null);
        return ref.get();
    }

    /**
     * Success and failure land in the same reference, so callers cast the result. A BRTMError
     * where a model was expected makes that cast throw and fails the test.
     */
    private static <T> IBRTMResponseCallback<T> into(AtomicReference<Object> ref) {
        return new IBRTMResponseCallback<T>() {
            @Override
            public void onResponse(T t) {
                ref.set(t);
            }

            @Override
            public void onFailure(com.baijiayun.brtm.context.BRTMError e) {
                ref.set(e);
            }
        };
    }

    /** Uploads the file and returns the upload model the server answered with. */
    private static BRTMUploadDocModel upload(RoomMember m, File file, boolean animated) {
        AtomicReference<Object> answer = new AtomicReference<>();
        // uploadDocument returns null when it accepts the file and sends it, and an error with a
        // code otherwise, as the later asserts on 4000, 2002 and 2001 show.
        assertNull(docs(m).uploadDocument(file.getPath(), animated, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                answer.set(response);
            }

            @Override
            public void onFailure(HttpException e) {
                answer.set(e);
            }
        }));
        // A failed upload leaves an HttpException here, and the cast throws.
        HttpResponse response = (HttpResponse) result(answer, "upload of " + file.getName());
        // The body is JSON whose data object holds the upload model's fields, such as fileId, name
        // and width.
        JsonObject data = new Gson().fromJson(response.body(), JsonObject.class).getAsJsonObject("data");
        return new Gson().fromJson(data, BRTMUploadDocModel.class);
    }

    /** Adds the uploaded file to the room and returns the document's id there. */
    private static String transfer(RoomMember m, BRTMUploadDocModel uploaded) {
        AtomicReference<Object> doc = new AtomicReference<>();
        docs(m).requestTransferredDocument(uploaded, into(doc));
        // The callback must bring a BRTMDocumentModel; the listener's added line then gives the id
        // in the room.
        assertTrue(result(doc, "transfer") instanceof BRTMDocumentModel);
        String added = "added " + uploaded.name + " ";
        waitFor(added, () -> m.events.stream().anyMatch(e -> e.startsWith(added)));
        // The id is whatever follows the prefix: "added lesson.pdf 12" returns "12". With two
        // documents of one name, the earliest line wins.
        return m.events.stream().filter(e -> e.startsWith(added)).findFirst().get().substring(added.length());
    }

    private static File file(String name, byte[] content) throws Exception {
        // Each file gets its own temp directory, so the same name can be written more than once in
        // a test.
        File f = new File(Files.createTempDirectory("docs").toFile(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    private static File pdf(int pages) throws Exception {
        // Object 1 is a Pages node with /Count set to pages, and each page follows as objects 2 to
        // pages+1, so pdf(3) writes objects 2, 3 and 4.
        StringBuilder s = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages /Count " + pages + " >> endobj\n");
        for (int i = 0; i < pages; i++) s.append(i + 2).append(" 0 obj << /Type /Page /Parent 1 0 R >> endobj\n");
        return file("lesson.pdf", s.append("%%EOF\n").toString().getBytes());
    }

    private static File pptx(String... notes) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the zip before the bytes are read, which writes its central
        // directory; bytes taken inside the block would not be a complete archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= notes.length; i++) {
                // Slides and notes slides are numbered from 1, with notes[i - 1] as the text, so
                // pptx("a", "b") has two slides whose notes are a and b.
                zip.putNextEntry(new ZipEntry("ppt/slides/slide" + i + ".xml"));
                zip.write("<p:sld/>".getBytes());
                zip.putNextEntry(new ZipEntry("ppt/notesSlides/notesSlide" + i + ".xml"));
                zip.write(("<p:notes><a:t>" + notes[i - 1] + "</a:t></p:notes>").getBytes());
            }
        }
        return file("slides.pptx", bytes.toByteArray());
    }

    /** Opens the document and shows its view at 800x450. */
    private static IBRTMDocument open(RoomMember m, String docId) {
        IBRTMDocument doc = m.room.obtainDocument();
        doc.init(docId);
        return show(doc);
    }

    private static IBRTMDocument show(IBRTMDocument doc) {
        // A fresh activity per call; setup() takes it through create, start and resume so its
        // content gets laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(doc.getView(), new FrameLayout.LayoutParams(800, 450));
        // The first wait is for the 800 px width. Static documents also wait for the page image on
        // the WhiteboardView, while other types return after layout.
        waitFor("layout", () -> doc.getView().getWidth() == 800);
        if (doc.getDocumentType() == BRTMDocumentType.STATIC) {
            waitFor("page image", () -> find(doc.getView(), WhiteboardView.class) != null
                    && find(doc.getView(), WhiteboardView.class).getDrawable() != null);
        }
        return doc;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, parent before children, returning the first match or null if no view of
        // that type exists.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A stroke from (x0, y0) to (x1, y1) on the document's view. */
    private static void drag(IBRTMDocument doc, float x0, float y0, float x1, float y1) {
        View view = doc.getView();
        // Down, a move to the midpoint pushed 5 px lower, then up, at 0, 10 and 20 ms. Equal ends
        // make it a tap at one point, as the text and eraser steps use.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2 + 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Whether the document's shapes put any ink in the box. */
    private static boolean ink(IBRTMDocument doc, int left, int top, int right, int bottom) {
        // The screenshot holds only shapes, so a null one means no ink at all.
        Bitmap shot = doc.getScreenshotOfAllShape();
        if (shot == null) return false;
        // The box is half-open, with left and top included and right and bottom not, so callers
        // pass 101 to include pixel 100.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                // ">>> 24" takes the alpha byte of the ARGB pixel; any non-zero alpha counts as
                // ink.
                if (shot.getPixel(x, y) >>> 24 != 0) return true;
            }
        }
        return false;
    }

    @Test
    public void documentListReachesEveryMember() throws Exception {
        // documents switched on after the join: every member gets the list
        DocStubServer.start();
        // Both members join with documents off and listen first, so enabling documents afterwards
        // is what sends them the list.
        RoomMember a = listen(RoomMember.join("doc-list", 101));
        RoomMember b = listen(RoomMember.join("doc-list", 102));
        a.room.enableDocumentService();
        // The list holds one entry: the one-page whiteboard with docId 0.
        a.await("all 1");
        // the whiteboard comes first, one entry per page
        b.await("all 1");
        assertEquals("0", docs(b).getDocumentList("").get(0).docId);

        // The upload model is filled in by hand with an image url on the image host, so no upload
        // runs before this transfer.
        BRTMUploadDocModel image = new BRTMUploadDocModel();
        image.fileId = 7;
        image.name = "photo.png";
        image.fext = ".png";
        image.url = "https://" + DocStubServer.IMAGE_HOST + "/appapi/doc/whiteboard.png";
        String id = transfer(a, image);
        b.await("added photo.png " + id);
        // An image is a single-page document.
        assertEquals(1, docs(b).getDocumentList(id).size());

        docs(b).requestDocumentDelete(id);
        a.await("deleted " + id);
        b.await("deleted " + id);
        // After the delete, the list is back to the whiteboard alone.
        assertEquals(1, docs(a).getDocumentList("").size());
    }

    @Test
    public void uploadedFilesBecomeDocuments() throws Exception {
        RoomMember a = join("doc-upload", 111);
        RoomMember b = join("doc-upload", 112);

        // an image goes into the room as it is
        BRTMUploadDocModel image = upload(a, file("photo.png", DocStubServer.png(40, 30, 0xFF0000)), false);
        // png(40, 30, ...) makes a 40x30 image, and the upload answer reports that width.
        assertEquals(40, image.width);
        String imageId = transfer(a, image);
        b.await("added photo.png " + imageId);

        // a document is converted to pages, its images asked for with getImage
        BRTMUploadDocModel lesson = upload(a, pdf(3), false);
        String lessonId = transfer(a, lesson);
        b.await("added lesson.pdf " + lessonId);
        List<BRTMDocModel> pages = docs(b).getDocumentList(lessonId);
        // pdf(3) becomes three page entries. Page images are named from 1, so the third ends in
        // _3.png.
        assertEquals(3, pages.size());
        assertTrue(pages.get(2).url.endsWith("_3.png"));

        AtomicReference<Object> progress = new AtomicReference<>();
        docs(a).requestDocumentTransferProgress(String.valueOf(lesson.fileId), into(progress));
        assertEquals(100, ((BRTMDocTranslateProgressModel) result(progress, "progress")).progress);
        progress.set(null);
        docs(a).requestDocumentTransferProgress("999999", into(progress));
        // A file id the server does not know comes back as progress -1, not as a failure.
        assertEquals(-1, ((BRTMDocTranslateProgressModel) result(progress, "no progress")).progress);

        BRTMUploadDocModel slides = upload(a, pptx("first note", "second note"), false);
        AtomicReference<Object> remark = new AtomicReference<>();
        docs(a).requestDocumentRemark(String.valueOf(slides.fileId), into(remark));
        BRTMRemarkInfoModel remarks = (BRTMRemarkInfoModel) result(remark, "remark");
        // Notes are listed in slide order, so index 1 holds the second slide's note.
        assertEquals("second note", remarks.remark.get(1).remark);

        // These errors come back as return values, so no callback is passed. A missing path, a
        // .txt file and a PDF asked for as animated each get their own code.
        assertEquals(4000, docs(a).uploadDocument("/no/such/file.pdf", false, null).getCode());
        assertEquals(2002, docs(a).uploadDocument(file("notes.txt", "x".getBytes()).getPath(), false, null).getCode());
        assertEquals(2001, docs(a).uploadDocument(pdf(1).getPath(), true, null).getCode());

        // deleting a document removes all of its pages
        docs(a).requestDocumentDelete(lessonId);
        b.await("deleted " + lessonId);
        assertEquals(0, docs(b).getDocumentList(lessonId).size());
        // The full list now holds the whiteboard and the photo; the lesson's three pages are gone.
        assertEquals(2, docs(b).getDocumentList("").size());
    }

    @Test
    public void pagesFollowTheRoomAndWhiteboardPagesChange() throws Exception {
        RoomMember a = join("doc-pages", 121);
        String lessonId = transfer(a, upload(a, pdf(3), false));
        IBRTMDocument docA = open(a, lessonId);
        // The lesson has three pages, indexed 0 to 2.
        assertEquals(3, docA.getTotalPage());

        // opened before the document list came: it fills in when the list arrives
        RoomMember b = RoomMember.join("doc-pages", 122);
        // b has no document list yet, yet the view exists after init and clearing shapes does not
        // fail before it is shown.
        IBRTMDocument boardB = b.room.obtainDocument();
        boardB.init("0");
        assertNotNull(boardB.getView());
        boardB.clearAllShapes();
        show(boardB);
        // By the time it is shown, the list has come and the whiteboard reports its one page.
        assertEquals(1, boardB.getTotalPage());
        IBRTMDocument docB = open(b, lessonId);

        // goToPage returns null on success, and b, in sync, follows to the same page.
        assertNull(docA.goToPage(2));
        waitFor("b follows to page 2", () -> docB.getCurrentPageIndex() == 2);
        assertNull(docA.pageStepBackward());
        waitFor("b follows back to page 1", () -> docB.getCurrentPageIndex() == 1);
        // a list that comes again moves an open view to the room's page
        RoomMember c = join("doc-pages", 123);
        IBRTMDocument docC = open(c, lessonId);
        // Enabling again brings the list once more and moves c's open view to the room's page 1.
        c.room.enableDocumentService();
        waitFor("c on the room's page 1", () -> docC.getCurrentPageIndex() == 1);
        // Index 3 is past the last page, 2, of three.
        assertEquals(2004, docA.goToPage(3).getCode());

        // b, out of sync, pages alone: a stays once b's later message has reached it
        docB.setPageChangeInSync(false);
        // With sync off, b moves alone to page 0.
        assertNull(docB.goToPage(0));
        waitFor("b on page 0", () -> docB.getCurrentPageIndex() == 0);
        // The message is a marker sent after b's page change. Once it has reached a, any page
        // change from b would have too, so a still on page 1 shows none was sent.
        assertNull(b.room.sendMessage("after", new JsonPrimitive("page"), a.number()));
        a.await("message after=\"page\" from 122");
        assertEquals(1, docA.getCurrentPageIndex());

        // whiteboard pages
        IBRTMDocument board = open(a, "0");
        // Pages can be added only to the whiteboard, so the lesson's id is refused. A second add
        // right after the first comes back with 3003.
        assertEquals(2003, board.addPageToDocument(lessonId).getCode());
        assertNull(board.addPageToDocument("0"));
        assertEquals(3003, board.addPageToDocument("0").getCode());
        a.await("board added");
        // Both a's board and b's earlier whiteboard grow to two pages.
        waitFor("second board page", () -> board.getTotalPage() == 2 && boardB.getTotalPage() == 2);
        // The pages run 0 and 1, so page 2 does not exist. Deleting page 1 brings both back to one
        // page, and the lesson's pages still start at index 0.
        assertEquals(2000, board.deletePageFromDocument("0", 2).getCode());
        assertNull(board.deletePageFromDocument("0", 1));
        waitFor("board page deleted", () -> board.getTotalPage() == 1 && boardB.getTotalPage() == 1);
        assertEquals(0, docs(a).getDocumentList(lessonId).get(0).index);
        // The last remaining whiteboard page cannot be deleted.
        assertEquals(3002, board.deletePageFromDocument("0", 0).getCode());
    }

    @Test
    public void shapesDrawnReachTheOtherMembers() throws Exception {
        RoomMember a = join("doc-draw", 131);
        RoomMember b = join("doc-draw", 132);
        IBRTMDocument docA = open(a, "0");
        IBRTMDocument docB = open(b, "0");

        BRTMConstants.ShapeType[] types = {BRTMConstants.ShapeType.Doodle, BRTMConstants.ShapeType.StraightLine,
                BRTMConstants.ShapeType.Arrow, BRTMConstants.ShapeType.Rect, BRTMConstants.ShapeType.Oval,
                BRTMConstants.ShapeType.Triangle};
        // Each type gets a 120 px cell: cell i runs from x 20+120i to 100+120i and y 20 to 100, so
        // the rect, i = 3, spans 380 to 460.
        for (int i = 0; i < types.length; i++) {
            docA.setShapeType(types[i]);
            drag(docA, 20 + 120 * i, 20, 100 + 120 * i, 100);
        }
        docA.setShapeType(BRTMConstants.ShapeType.Text);
        // A zero-length drag places the text at (20, 300); the text is then sent and completed.
        drag(docA, 20, 300, 20, 300);
        docA.sendText("hello", "");
        docA.sendTextComplete();
        for (int i = 0; i < types.length; i++) {
            int cell = i;
            // cell is an effectively final copy of i for the lambda. The box ends at 101 to take
            // in pixel 100.
            waitFor(types[i] + " at b", () -> ink(docB, 20 + 120 * cell, 20, 101 + 120 * cell, 101));
        }
        waitFor("text at b", () -> ink(docB, 20, 300, 100, 340));

        // a member who opens the page later gets its shapes
        RoomMember c = join("doc-draw", 133);
        IBRTMDocument docC = open(c, "0");
        // The arrow, in cell 2, spans x 260 to 340.
        waitFor("arrow at c", () -> ink(docC, 260, 20, 341, 101));

        // erasing one shape, then the page
        docA.setShapeOperateMode(BRTMConstants.ShapeOperateMode.EraserMode);
        // A tap at (380, 20) lands on the rect's corner in cell 3. Only the rect goes, while the
        // oval in cell 4 stays.
        drag(docA, 380, 20, 380, 20);
        waitFor("rect erased at b", () -> !ink(docB, 380, 20, 461, 101));
        assertTrue(ink(docB, 500, 20, 581, 101));
        docA.clearAllShapes();
        // The whole 800x450 view must be empty at b.
        waitFor("page cleared at b", () -> !ink(docB, 0, 0, 800, 450));

        // the laser pointer shows at b and goes; not on another document at c
        String lessonId = transfer(a, upload(a, pdf(1), false));
        // before c has the lesson, init would show the room's first document, the whiteboard
        c.await("added lesson.pdf " + lessonId);
        IBRTMDocument lessonC = open(c, lessonId);
        // The point shape shows only while the finger is down, here at (400, 200), and a 20 px box
        // around that point is checked at b.
        docA.setShapeType(BRTMConstants.ShapeType.Point);
        View view = docA.getView();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 200, 0));
        waitFor("laser at b", () -> ink(docB, 390, 190, 410, 210));
        pause(200);
        // After 200 ms, c's lesson view, a different document, must still have no ink.
        assertFalse(ink(lessonC, 0, 0, 800, 450));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 400, 200, 0));
        waitFor("laser gone at b", () -> !ink(docB, 0, 0, 800, 450));
    }

    @Test
    public void animatedSlidesOpenInTheWebView() throws Exception {
        RoomMember a = join("doc-anim", 141);
        RoomMember b = join("doc-anim", 142);
        String slidesId = transfer(a, upload(a, pptx("one", "two"), true));
        b.await("added slides.pptx " + slidesId);

        IBRTMDocument doc = a.room.obtainDocument();
        // Animated documents must be enabled before init for the slides to open as ANIMATED in the
        // web view.
        doc.setAnimatedDocumentEnable(true);
        doc.init(slidesId);
        assertEquals(BRTMDocumentType.ANIMATED, doc.getDocumentType());
        show(doc);
        AnimPPTWebView web = find(doc.getView(), AnimPPTWebView.class);
        assertNotNull(web);
        // An https page in this web view never loads http content, and a mailto link returns true,
        // so the web view does not load it itself.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:room@example.com"));
        doc.setMaxPage(0);
        // With max page 0, going to page 1 is refused with the same 2004 as a page past the end.
        assertEquals(2004, doc.goToPage(1).getCode());

        // the slides page reports its page change and updates the document for the room
        web.send("{\"name\":\"page_change_end\",\"data\":{\"doc_id\":\"" + slidesId
                + "\",\"page\":1,\"step\":0,\"width\":320,\"height\":180,\"is_step_change\":false}}");
        // The web view's page_change_end reaches a's listener as a page line for the slides. The
        // rs_send message is passed on to the room, where b sees the document updated to page 1.
        a.await("page " + slidesId + "/1");
        web.send("{\"name\":\"rs_send\",\"data\":{\"message_type\":\"doc_update_trigger\",\"doc_id\":\""
                + slidesId + "\",\"extra\":{\"page\":1,\"step\":0,\"visible\":1}}}");
        b.await("updated " + slidesId + " page 1");

        // an animated view of all documents lets a whiteboard page delete pass
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Errors RxJava cannot deliver go into this list instead of being thrown, so the test can
        // see any that the whiteboard page delete raises.
        RxJavaPlugins.setErrorHandler(errors::add);
        IBRTMDocument all = b.room.obtainDocument();
        // An empty id gives the animated view of all documents.
        all.init("");
        assertEquals(BRTMDocumentType.ANIMATED, all.getDocumentType());
        assertNull(doc.addPageToDocument("0"));
        b.await("board added");
        // Deleting page 0 leaves one page after the add just before, as b's list of the whiteboard
        // shows.
        assertNull(doc.deletePageFromDocument("0", 0));
        waitFor("board page deleted at b", () -> docs(b).getDocumentList("0").size() == 1);
        // Late errors get 200 ms to arrive. The handler is then reset so other tests keep the
        // default, and the list must be empty.
        pause(200);
        RxJavaPlugins.reset();
        assertEquals("[]", errors.toString());
    }

    @Test
    public void shapesKeepTheirFillAlphaAndDecimalPoint() {
        // a semi-transparent fill stays so on ovals and closed doodles
        Shape oval = BRTMShapeConverter.getShapeFromModel(new Gson().fromJson("{name:Oval,number:'1',lineWidth:'2',"
                + "fillStyle:'#FF0000',fillAlpha:0.5,x:'0.5',y:'0.5',width:'0.1',height:'0.1'}", BRTMShapeModel.class), 800, 450, 0, 0);
        // fillAlpha 0.5 becomes 0.5 × 255 = 127.5, kept as 127.
        assertEquals(127, oval.getPaint().getAlpha());
        Shape doodle = BRTMShapeConverter.getShapeFromModel(new Gson().fromJson("{name:Doodle,number:'2',lineWidth:'2',"
                + "fillStyle:'#FF0000',fillAlpha:0.5,autoClosePath:true,points:'[]'}", BRTMShapeModel.class), 800, 450, 0, 0);
        // A closed doodle keeps the alpha on its separate fill paint.
        assertEquals(127, ((DoodleShape) doodle).getFillPaint().getAlpha());
        // positions go out with a decimal point in every locale
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, yet x must still come out as 0.5000.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("0.5000", BRTMShapeConverter.getModelFromShape(oval, 800, 450, 0, 0, 1).x);
        } finally {
            // Restored in finally, so a failed assert does not leave the locale set for later
            // tests.
            Locale.setDefault(locale);
        }
    }
}
