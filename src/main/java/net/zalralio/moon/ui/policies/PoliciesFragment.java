/*
 * Shows the policy text, rendered from an HTML string resource, with yes and no buttons. Yes signs
 * in to Firebase anonymously, but only when online, and shows progress meanwhile;
 * onCompleteListener then records acceptance and asks the host activity to move on. No signs out
 * and closes the host activity. The progress helpers come from the AdMobFragment base.
 */
package net.zalralio.moon.ui.policies;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.ad.AdMobFragment;
import net.zalralio.moon.ui.community.ProfileActivity;
import net.zalralio.moon.util.Utils;

public class PoliciesFragment extends AdMobFragment {

    private FirebaseAuth mFirebaseAuth;

    /**
     * Arguments are an empty bundle.
     */
    public static PoliciesFragment getInstance() {
        PoliciesFragment fragment = new PoliciesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The auth instance is taken before either button can be clicked, so both listeners can
        // use it.
        mFirebaseAuth = FirebaseAuth.getInstance();
        View view = inflater.inflate(R.layout.fragment_policies, null, false);
        TextView text = (TextView) view.findViewById(R.id.PoliciesText);
        text.setText(Html.fromHtml(getString(R.string.rules_details)));
        View yes = view.findViewById(R.id.buttonYes);
        yes.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.isOnline(getActivity())) {
                            showProgress();
                            // Tying the listener to the activity lets it be dropped when that
                            // activity stops; the field it refers to is set at construction, so it
                            // exists here.
                            mFirebaseAuth.signInAnonymously().addOnCompleteListener(getActivity(), onCompleteListener);
                        } else
                            Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();

                    }
                });
        View no = view.findViewById(R.id.buttonNo);
        no.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Signing out before finishing drops any session left from an earlier
                        // anonymous sign-in.
                        mFirebaseAuth.signOut();
                        dismissProgress();
                        getActivity().finish();
                    }
                });
        return view;
    }

    OnCompleteListener<AuthResult> onCompleteListener = new OnCompleteListener<AuthResult>() {
        @Override
        public void onComplete(@NonNull Task<AuthResult> task) {
            if (!task.isSuccessful()) {
                // Failure only hides progress, leaving the buttons available for another try.
                dismissProgress();
            } else {
                dismissProgress();
                // Saving acceptance before showApp lets PoliciesActivity skip this fragment on
                // later launches.
                MoonphasesApplication.setAcceptPolicies(true);
                // Only PoliciesActivity and ProfileActivity are handled; any other host gets no
                // navigation after a successful sign-in.
                if (getActivity() instanceof PoliciesActivity)
                    ((PoliciesActivity)getActivity()).showApp();
                else
                if (getActivity() instanceof ProfileActivity)
                    ((ProfileActivity)getActivity()).showApp();
            }
        }
    };
}
