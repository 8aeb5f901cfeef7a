/*
 * Holds no state: each static method forwards its arguments unchanged to one framework or library
 * call on the object passed in, so callers can reach that call from one place and in any order.
 */
package androidx.tracing;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

/**
 * A helper to access newer APIs that require a runtime api check.
 */
public final class ApiModelHelper {

  /**
   * Returns the application-wide context rather than the service's own, so the result is not tied
   * to the service's lifetime.
   */
  public static Context getAppContext(JobInfoSchedulerService jobService) {
    return jobService.getApplicationContext();
  }

  public static void setWindowInsetsListener(DrawerLayout drawerLayout,
      View.OnApplyWindowInsetsListener insetsListener) {
    drawerLayout.setOnApplyWindowInsetsListener(insetsListener);
  }

  /**
   * Records which attributes, styles and resources supplied each styleable value, for layout
   * inspection; the TypedArray is passed through and not recycled here.
   */
  public static void saveStyleableAttributeData(
      RecyclerView recyclerView,
      Context context,
      int[] viewStyleable,
      AttributeSet attrs,
      TypedArray a,
      int defStyleAttr,
      int defStyleRes) {
    recyclerView.saveAttributeDataForStyleable(context, viewStyleable, attrs, a
        , defStyleAttr, defStyleRes);
  }

  /**
   * Same as the RecyclerView overload; the compile-time type of the first argument picks which one
   * runs.
   */
  public static void saveStyleableAttributeData(
      ViewPager2 viewPager,
      Context context,
      int[] viewStyleable,
      AttributeSet attrs,
      TypedArray a,
      int defStyleAttr,
      int defStyleRes) {
    viewPager.saveAttributeDataForStyleable(context, viewStyleable, attrs, a
        , defStyleAttr, defStyleRes);
  }

  /**
   * Passing true for needsReschedule asks JobScheduler to run the job again under its back-off
   * policy; jobParameters should be those the service received when the job started.
   */
  public static void finishJob(JobInfoSchedulerService jobService, JobParameters jobParameters,
      boolean needsReschedule) {
    jobService.jobFinished(jobParameters, needsReschedule);
  }
}
