package it.evrelio.paginebianche.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.evrelio.paginebianche.DocumentActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.model.DocumentNameGroup;
import stubserver.StubServer;

import static it.evrelio.paginebianche.fragment.ScreenDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Documents grouped by name, a document's sections, searching by what, an empty field. */
@RunWith(RobolectricTestRunner.class)
public class DocumentListFragmentTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static DocumentActivity documents() {
        Intent intent = deepLink("directory://documenti-procedure");
        // The link must route to DocumentActivity itself, since the same activity shows groups,
        // sections and search results.
        assertEquals(DocumentActivity.class.getName(), intent.getComponent().getClassName());
        return open(DocumentActivity.class, intent);
    }

    private static String group(DocumentActivity a, int i) {
        ExpandableListAdapter adapter = ((ExpandableListView) a.findViewById(R.id.document_list)).getExpandableListAdapter();
        // Each group of the adapter is a DocumentNameGroup, and its name is the group header's
        // text.
        return ((DocumentNameGroup) adapter.getGroup(i)).getName();
    }

    @Test
    public void listIsGroupedAndOpensADocumentsSections() {
        DocumentActivity a = documents();
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.document_list);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Documenti personali", group(a, 0));
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.doc_proc_ll).getVisibility());

        // the first document of the first group: its sections
        list.expandGroup(0);
        // Once group 0 is expanded, flat position 1 is its first child, because position 0 is the
        // group header itself.
        list.performItemClick(null, 1, 0);
        Intent intent = started(a);
        DocumentActivity doc = open(DocumentActivity.class, intent);
        assertEquals("Carta d'identità elettronica",
                ((TextView) doc.findViewById(R.id.document_group_name)).getText().toString());
        // The sections screen hides the search row that the top list shows.
        assertEquals(View.GONE, doc.findViewById(R.id.doc_proc_ll).getVisibility());
        assertEquals("Dove si richiede", group(doc, 0));
        assertEquals(3, ((ExpandableListView) doc.findViewById(R.id.document_list)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void searchByWhatShowsOnlyMatchingDocuments() {
        DocumentActivity a = documents();
        ((EditText) a.findViewById(R.id.doc_proc_editext)).setText("patente");
        // Searching for patente leaves only the group that holds a matching document, and that
        // screen hides the search row too.
        a.findViewById(R.id.doc_proc_btn).performClick();
        DocumentActivity found = open(DocumentActivity.class, started(a));
        ExpandableListView list = (ExpandableListView) found.findViewById(R.id.document_list);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Auto e veicoli", group(found, 0));
        assertEquals(View.GONE, found.findViewById(R.id.doc_proc_ll).getVisibility());
    }

    @Test
    public void emptyFieldShowsTheMessage() {
        DocumentActivity a = documents();
        a.findViewById(R.id.doc_proc_btn).performClick();
        assertEquals("Devi immettere qualcosa!", ShadowToast.getTextOfLatestToast());
        // With the field empty, nothing is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
