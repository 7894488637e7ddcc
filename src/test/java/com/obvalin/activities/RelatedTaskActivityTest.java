/*
 * Opens the related-tasks screen for task 101 as a signed-in agent and checks the linked group
 * listed in rvRelatedTasks. There are two rows in server order, each address line reading customer
 * name then address. A separator shows only between rows, and the accept and decline buttons are
 * hidden on every row.
 */
package com.obvalin.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvalin.AppTestBase;
import com.obvalin.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RelatedTaskActivityTest extends AppTestBase {

    /**
     * J18: a linked task's group is listed in order as a chain (separator below all but the last
     * row), with no accept or decline buttons.
     */
    @Test
    public void linkedTasksAreListedAsChain() throws Exception {
        signIn(AGENT);
        // The intent from withTask("101") picks the task whose group is listed.
        RelatedTaskActivity related = start(RelatedTaskActivity.class, withTask("101"));
        RecyclerView list = related.findViewById(R.id.rvRelatedTasks);
        assertEquals(2, count(list));
        View first = row(list, 0), second = row(list, 1);
        assertEquals("Maria Lopez, 12 Harbour Road, Springfield", text(first, R.id.tvAddress));
        assertEquals("Tom Berg, 48 Elm Street, Springfield", text(second, R.id.tvAddress));
        // The separator is visible on row 0 and gone on row 1 because row 1 is the last.
        assertEquals(View.VISIBLE, first.findViewById(R.id.vSeparator).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.vSeparator).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.llBottomButtons).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.llBottomButtons).getVisibility());
    }
}
