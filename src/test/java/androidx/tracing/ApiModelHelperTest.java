/*
 * Checks ApiModelHelper against a scheduler service and a drawer layout run under Robolectric.
 * getAppContext must give back the application itself. finishJob must mark the job finished and
 * pass its reschedule flag on each call. setWindowInsetsListener must install a listener that
 * receives the exact insets dispatched to the view.
 */
package androidx.tracing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class ApiModelHelperTest {

    @Test
    public void jobServiceHelpersGiveTheAppContextAndFinishTheJob() {
        JobInfoSchedulerService service = Robolectric.buildService(JobInfoSchedulerService.class).create().get();
        // JobParameters has no public constructor, so Robolectric's Shadow builds one without
        // calling a constructor.
        JobParameters params = Shadow.newInstanceOf(JobParameters.class);
        assertSame(RuntimeEnvironment.getApplication(), ApiModelHelper.getAppContext(service));

        ApiModelHelper.finishJob(service, params, true);
        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).getIsRescheduleNeeded());

        // Calling again with false must turn the recorded reschedule flag off, which shows the
        // flag is applied on every call rather than only set once.
        ApiModelHelper.finishJob(service, params, false);
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void insetsDispatchedToTheDrawerReachTheListener() {
        DrawerLayout drawer = new DrawerLayout(RuntimeEnvironment.getApplication());
        WindowInsets insets = new WindowInsets.Builder().build();
        // A one-element array, because the lambda can only capture effectively final locals but
        // must store what it receives.
        WindowInsets[] reached = new WindowInsets[1];
        ApiModelHelper.setWindowInsetsListener(drawer, (view, given) -> {
            reached[0] = given;
            return given;
        });

        drawer.dispatchApplyWindowInsets(insets);
        // assertSame requires the very object dispatched, not merely equal insets.
        assertSame(insets, reached[0]);
    }
}
