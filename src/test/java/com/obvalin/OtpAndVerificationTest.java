/*
 * Covers the code-entry and verification screens that sign-in routes to by registration status.
 * Each is started with the signed-in intent of an agent whose backend record is prepared for that
 * screen. The verification tests work through llFields, whose children 1 to 3 hold the image,
 * document and checklist fields. Results are read through getSignupTemplate or the backend agent
 * record. Uploads go through pick with files the backend serves, and pushes change the
 * registration status while the screen is open.
 */
package com.obvalin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvalin.activities.OTPActivity;
import com.obvalin.activities.ProfileActivity;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.adapter.SignupTemplateDocumentAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5 code entry and J6 verification: the sign-up template filled in and sent, a push on the
 * registration status, and the read-only view from the profile.
 */
public class OtpAndVerificationTest extends AppTestBase {

    /**
     * J5: a wrong code shows the server's message and stays, the right one signs the agent in and
     * opens Home.
     */
    @Test
    public void otpEntrySignsIn() throws Exception {
        OTPActivity screen = start(OTPActivity.class, signedIn("otp@obvalin.test"));
        // The screen shows the phone number the code was sent to.
        assertTrue(texts(screen).contains("+15550102"));

        EditText etOtp = screen.findViewById(R.id.etOtp);
        // The backend refuses 0000 and accepts 4321; a refusal leaves the agent on this screen.
        etOtp.setText("0000");
        screen.findViewById(R.id.btnVerify).performClick();
        waitFor(() -> texts(screen).contains("Incorrect OTP"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        etOtp.setText("4321");
        screen.findViewById(R.id.btnVerify).performClick();
        assertEquals(HomeActivity.class.getName(), next(screen).getComponent().getClassName());
        // After the right code the backend moves the agent to status 1.
        assertEquals(1, backend.agent("otp@obvalin.test").get("registration_status").getAsInt());
    }

    /**
     * J6: an image from the gallery and a document are uploaded, a removed document makes the
     * server refuse the template, a checklist tick is kept; the sent template waits for approval,
     * a push with flag 15 shows the admin's message and an approval signs the agent in.
     */
    @Test
    public void verificationSendsTheTemplate() throws Exception {
        VerificationActivity screen = start(VerificationActivity.class, signedIn("verify@obvalin.test"));
        waitFor(() -> texts(screen).contains("Vehicle checks"));
        ViewGroup llFields = screen.findViewById(R.id.llFields);

        // The image field's add button opens a chooser where item 1 is the gallery; pick then
        // returns the file.
        llFields.getChildAt(1).findViewById(R.id.rlAddImages).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pick(screen, backend.files().resolve("parcel.png"));
        llFields.getChildAt(2).findViewById(R.id.rlAddImages).performClick();
        // The document field takes the picker result directly, without a chooser.
        pick(screen, backend.files().resolve("manifest.pdf"));
        // Uploads land in the template: the image at index 0 as a server path under /files/, the
        // document at index 1 keeping its file name.
        waitFor(() -> screen.getSignupTemplate().get(0).getFleet_data().contains("/files/")
                && screen.getSignupTemplate().get(1).getFleet_data().contains("manifest.pdf"));

        RecyclerView documents = llFields.getChildAt(2).findViewById(R.id.rvImages);
        // Deleting the only document asks for confirmation; once it is gone the list is empty and
        // the server refuses the submit with its required-field message.
        documents.getChildAt(0).findViewById(R.id.rlDeleteImage).performClick();
        dialogView(R.id.btnPositive).performClick();
        assertEquals(0, count(documents));
        screen.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> texts(screen).contains("Driving licence is required"));

        llFields.getChildAt(2).findViewById(R.id.rlAddImages).performClick();
        pick(screen, backend.files().resolve("manifest.pdf"));
        waitFor(() -> screen.getSignupTemplate().get(1).getFleet_data().contains("manifest.pdf"));
        ((RecyclerView) llFields.getChildAt(3).findViewById(R.id.rvImages)).getChildAt(0).findViewById(R.id.cbCheckListItem).performClick();
        // The document is uploaded again and the checklist's first item ticked before the second
        // submit.
        screen.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> texts(screen).contains("Your details were sent for verification"));
        JsonObject agent = backend.agent("verify@obvalin.test");
        // A sent template leaves the agent in status 4 on the backend, waiting for approval.
        assertEquals(4, agent.get("registration_status").getAsInt());
        JsonArray items = agent.getAsJsonArray("signup_template_items");
        // Backend items follow the template's order, with 1 the document and 2 the checklist,
        // whose ticks are stored as JSON text with check true.
        assertTrue(items.get(1).getAsJsonObject().get("fleet_data").getAsString().contains("manifest.pdf"));
        assertTrue(items.get(2).getAsJsonObject().get("fleet_data").getAsString().contains("\"value\":\"Lights work\",\"check\":\"true\""));

        // Flag 15 pushes carry the registration status; with status 5 the admin message replaces
        // the status text and the screen stays open.
        push("{'flag': 15, 'registration_status': 5, 'admin_action_message': 'Please send a clearer ID photo'}");
        waitFor(() -> text(screen, R.id.tvStatus).equals("Please send a clearer ID photo"));
        push("{'flag': 15, 'registration_status': 1, 'message': 'Approved'}");
        // An approval push with status 1 sends the agent back to the launcher.
        assertEquals(LauncherActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    /**
     * J6 from the profile (530): the sent details are shown without add, delete or submit
     * controls, the checklist locked.
     */
    @Test
    public void signupDetailsFromTheProfileAreReadOnly() throws Exception {
        ProfileActivity profile = start(ProfileActivity.class, signedIn(AGENT));
        profile.findViewById(R.id.rlSignupdetails).performClick();
        // The profile starts the screen asynchronously, so the test waits for the pending start.
        waitFor(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
        // Started with request code 530, the screen opens read-only.
        VerificationActivity screen = startForResult(profile, 530, VerificationActivity.class);
        ViewGroup llFields = screen.findViewById(R.id.llFields);
        // The image field's single row appearing shows that the stored details have loaded.
        waitFor(() -> ((RecyclerView) llFields.getChildAt(1).findViewById(R.id.rvImages)).getChildCount() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.btnSubmit).getVisibility());
        // Children 1 to 3 are the image, document and checklist fields, and none of them may offer
        // add.
        for (int i = 1; i <= 3; i++) {
            assertEquals(View.GONE, llFields.getChildAt(i).findViewById(R.id.rlAddImages).getVisibility());
        }
        RecyclerView documents = llFields.getChildAt(2).findViewById(R.id.rvImages);
        assertEquals(View.GONE, documents.getChildAt(0).findViewById(R.id.rlDeleteImage).getVisibility());
        View tick = ((RecyclerView) llFields.getChildAt(3).findViewById(R.id.rvImages)).getChildAt(0);
        assertFalse(tick.findViewById(R.id.cbCheckListItem).isEnabled());
    }

    /**
     * J6: a document row that showed a picture and is bound to a PDF shows only the PDF's icon.
     */
    @Test
    public void aDocumentRowBoundAgainDropsTheOldThumbnail() throws Exception {
        // The stored document field becomes a JSON array of an image URL then a PDF URL, so row 0
        // first shows a picture.
        backend.agent(AGENT).getAsJsonArray("signup_template_items").get(1).getAsJsonObject()
                .addProperty("fleet_data", "[\"" + backend.url() + "files/parcel.png\",\"" + backend.url() + "files/manifest.pdf\"]");
        ProfileActivity profile = start(ProfileActivity.class, signedIn(AGENT));
        profile.findViewById(R.id.rlSignupdetails).performClick();
        waitFor(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
        VerificationActivity screen = startForResult(profile, 530, VerificationActivity.class);
        RecyclerView documents = ((ViewGroup) screen.findViewById(R.id.llFields)).getChildAt(2).findViewById(R.id.rvImages);
        View row = row(documents, 0);
        ((SignupTemplateDocumentAdapter) documents.getAdapter()).onBindViewHolder((SignupTemplateDocumentAdapter.ViewHolder) documents.getChildViewHolder(row), 1);
        // Rebinding row 0's holder to the PDF must clear the picture drawn for the image.
        assertNull(((ImageView) row.findViewById(R.id.imgSnapshot)).getDrawable());
    }
}
