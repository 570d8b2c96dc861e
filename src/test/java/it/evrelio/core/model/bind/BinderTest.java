/*
 * Each test builds a form with form(), made of one EditText per text field and a RadioGroup, and
 * runs a Binder for SignUp over it. update(form, true) validates and throws ValidationException
 * carrying the message of the broken rule. update(form, false) reads the views without checking
 * them. getRequest then gives the action and the parameters.
 */
package it.evrelio.core.model.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import it.evrelio.mobile.core.model.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Binder reads a form's views into a Request named by @RequestInfo, checking the validation
 * annotations on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderTest {

    /**
     * View ids that tie each SignUp field, through viewId, to the view that form() creates.
     */
    static final int NAME = 101, EMAIL = 102, PASSWORD = 103, CONFIRM = 104, SEX = 105;

    /** A sign-up form: the confirmation is compared with the password, and is not sent. */
    @RequestInfo(path = "register")
    public static class SignUp {
        /**
         * The test expects confirm to be missing from the request, although it is still compared
         * with password.
         */
        @RequestField(viewId = CONFIRM, name = "confirm", tr = true)
        @RequestFieldEqual(message = "Le password non coincidono", fields = {"password"})
        String confirm;

        @RequestField(viewId = PASSWORD, name = "password")
        @RequestFieldNotEmpty(message = "Manca la password")
        String password;

        @RequestField(viewId = EMAIL, name = "email")
        @RequestFieldEmail(message = "E-mail non valida")
        String email;

        @RequestField(viewId = NAME, name = "name")
        @RequestFieldNotEmpty(message = "Manca il nome")
        String name;

        @RequestField(viewId = SEX, name = "sex")
        String sex;
    }

    /**
     * Views are created by index across ids and values, so the two arrays must stay aligned.
     */
    private LinearLayout form(String name, String email, String password, String confirm) {
        LinearLayout form = new LinearLayout(RuntimeEnvironment.getApplication());
        int[] ids = {NAME, EMAIL, PASSWORD, CONFIRM};
        String[] values = {name, email, password, confirm};
        for (int i = 0; i < ids.length; i++) {
            EditText field = new EditText(form.getContext());
            field.setId(ids[i]);
            field.setText(values[i]);
            form.addView(field);
        }
        RadioGroup sex = new RadioGroup(form.getContext());
        sex.setId(SEX);
        for (String choice : new String[]{"M", "F"}) {
            RadioButton button = new RadioButton(form.getContext());
            button.setText(choice);
            sex.addView(button);
            // Each button is checked as it is added, so the last one, F, stays checked.
            sex.check(button.getId());
        }
        form.addView(sex);
        return form;
    }

    @Test
    public void validFormBecomesRequest() throws Exception {
        // true asks for validation; all four fields here satisfy their rules.
        Binder<SignUp> binder = new Binder<SignUp>(SignUp.class)
                .update(form("Mario Rossi", "mario.rossi@mail.example", "segreta1", "segreta1"), true);

        Request request = binder.getRequest();
        assertEquals("register", request.getAction());
        assertEquals("Mario Rossi", request.getParam("name"));
        assertEquals("mario.rossi@mail.example", request.getParam("email"));
        assertEquals("segreta1", request.getParam("password"));
        // The RadioGroup's value is the text of its checked button.
        assertEquals("F", request.getParam("sex"));
        // The field marked tr is read and checked but not sent.
        assertFalse(request.hasParam("confirm"));

        // With no choice made the radio group gives no value, and sex is left out.
        LinearLayout form = form("Mario Rossi", "mario.rossi@mail.example", "segreta1", "segreta1");
        ((RadioGroup) form.findViewById(SEX)).clearCheck();
        // clearCheck leaves no button checked, so the parameter is missing rather than empty.
        assertFalse(new Binder<SignUp>(SignUp.class).update(form, true).getRequest().hasParam("sex"));
    }

    @Test
    public void eachRuleStopsAnInvalidForm() throws Exception {
        // Each form breaks exactly one rule, so the message shows which check rejected it.
        assertRejected(form("", "mario.rossi@mail.example", "segreta1", "segreta1"), "Manca il nome");
        assertRejected(form("Mario Rossi", "mario.rossi@", "segreta1", "segreta1"), "E-mail non valida");
        assertRejected(form("Mario Rossi", "mario.rossi@mail.example", "segreta1", "segreta2"), "Le password non coincidono");
        // Without validation the same form is read as it is.
        Request request = new Binder<SignUp>(SignUp.class)
                .update(form("Mario Rossi", "mario.rossi@", "segreta1", "segreta2"), false).getRequest();
        // With validation off, an invalid e-mail and a mismatched confirmation are read as typed.
        assertEquals("mario.rossi@", request.getParam("email"));
    }

    private void assertRejected(LinearLayout form, String message) throws Exception {
        try {
            new Binder<SignUp>(SignUp.class).update(form, true);
            // fail throws an AssertionError, which the catch below does not take, so an accepted
            // form fails the test.
            fail("accepted: " + message);
        } catch (ValidationException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
