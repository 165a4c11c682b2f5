package app.di;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import util.mapping.Mapper;
import app.sequencer.SequencerFactory;
import app.sequencer.SequencerRepository;
import app.core.di.sequencer.model.SequencerProject;
import app.core.di.storage.FileSequencerRepository;
import app.core.di.ui.main.BillingViewModel;
import app.core.di.ui.main.MainViewModel;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import d.q.j0;
import d.q.n0;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.raltenix.euclideansequencer.EuclideanSequencerApplication;
import net.raltenix.euclideansequencer.billing.BillingClientLifecycle;
import net.raltenix.euclideansequencer.data.local.model.Project;
import net.raltenix.euclideansequencer.service.SequencerService;
import net.raltenix.euclideansequencer.ui.main.MainActivity;

/**
 * Hand-written dependency graph for the application; singletons are held in volatile fields that
 * start as a sentinel and are replaced once on first use.
 */
public final class AppComponent extends ApplicationComponentBase {
  public final e.a.a.b.d.a appModule;

  /**
   * Each of these three fields holds an e.b.c_2 sentinel until its first provide call swaps in the
   * real instance; the sentinel also serves as the lock.
   */
  public volatile Object reviewManager = new e.b.c_2();

  public volatile Object projectStorage = new e.b.c_2();

  public volatile Object projectRepository = new e.b.c_2();

  /**
   * Providers are created lazily and cached; a race may create two, which is harmless since each
   * only delegates to the same provide methods.
   */
  public volatile f.a.a<BillingClientLifecycle> billingLifecycleProvider;

  public volatile f.a.a<b.c.a.d.a.e.b_2> reviewManagerProvider;

  public volatile f.a.a<PreferenceStorage> projectRepositoryProvider;

  public volatile f.a.a<Application> applicationProvider;

  public AppComponent(e.a.a.b.d.a appModule, Builder builder) {
    this.appModule = appModule;

  }

  @Override
  public void inject(EuclideanSequencerApplication euclideanSequencerApplication) {
    euclideanSequencerApplication.preferenceStorage = provideProjectRepository();

  }

  @Override
  public e.a.a.b.a.c_2 b() {
    return new ServiceBuilder(null);
  }

  @Override
  public e.a.a.b.a.b_2 c() {
    return new ReceiverBuilder(null);
  }

  /**
   * Double-checked creation: the unlocked read skips the lock once the field no longer holds the
   * sentinel, and the second read under the lock stops two threads from each building a storage.
   */
  public final PreferenceStorage provideProjectRepository() {
    Object tmp = projectRepository;
    if (tmp instanceof e.b.c_2) {
      synchronized (tmp) {
        tmp = projectRepository;
        if (tmp instanceof e.b.c_2) {
          Context context = b.c.a.c.a.G1(appModule);
          tmp = new SharedPreferenceStorage(context);
          // Called with the old sentinel and the new value before the field is overwritten; the
          // swap must stay the last step so readers never see a half-built object.
          e.b.a.a(projectRepository, tmp);
          projectRepository = tmp;
        }
      }
    }
    return (PreferenceStorage) tmp;
  }

  /**
   * Unlike the other singletons, this one lives in a static field on BillingClientLifecycle, so
   * every AppComponent shares the same client.
   */
  public static BillingClientLifecycle provideBillingLifecycle(AppComponent appComponent) {
    Context context = b.c.a.c.a.G1(appComponent.appModule);
    // Lazily creates the single shared billing client, locking on its companion
    BillingClientLifecycle.Companion companion = BillingClientLifecycle.Companion;
    BillingClientLifecycle instance = BillingClientLifecycle.instance;
    if (instance == null) {
      synchronized (companion) {
        instance = BillingClientLifecycle.instance;
        if (instance == null) {
          instance = new BillingClientLifecycle(context, null);
          BillingClientLifecycle.instance = instance;
        }
      }
    }
    return instance;
  }

  /**
   * Same sentinel-and-lock pattern as provideProjectRepository, with the review manager built over
   * the application context when one exists.
   */
  public static b.c.a.d.a.e.b_2 provideReviewManager(AppComponent appComponent) {
    Object tmp = appComponent.reviewManager;
    if (tmp instanceof e.b.c_2) {
      synchronized (tmp) {
        tmp = appComponent.reviewManager;
        if (tmp instanceof e.b.c_2) {
          Context context = b.c.a.c.a.G1(appComponent.appModule);
          int wrapperValue = PlayCoreDialogWrapperActivity.g;
          // Makes sure the dialog wrapper activity component is enabled before building the manager
          b.c.a.c.a.l(context.getPackageManager(),
              new ComponentName(context.getPackageName(),
                  "com.google.android.play.core.common.PlayCoreDialogWrapperActivity"), 1);
          Context applicationContext = context.getApplicationContext();
          // Falls back to the given context when getApplicationContext returns null.
          Context reviewContext = applicationContext != null ? applicationContext : context;
          tmp = new b.c.a.d.a.e.e_2(new b.c.a.d.a.e.i_2(reviewContext));
          e.b.a.a(appComponent.reviewManager, tmp);
          appComponent.reviewManager = tmp;
        }
      }
    }
    return (b.c.a.d.a.e.b_2) tmp;
  }

  /**
   * One provider type for several bindings; the id picks which provide method get() calls, and an
   * unknown id throws AssertionError.
   */
  public final class SwitchingProvider<T>
      implements
          f.a.a<T> {
    public final int id;

    public SwitchingProvider(int id) {
      this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      switch (id) {
        case 0:
         return (T) provideBillingLifecycle(AppComponent.this);

        case 1: // AppComponent.provideProjectRepository()
         return (T) AppComponent.this.provideProjectRepository();

        case 2:
         return (T) provideReviewManager(AppComponent.this);

        case 3: {
         // Requires the module's context to be an Application; otherwise the cast throws
         // ClassCastException.
         Application applicationContext = (Application) AppComponent.this.appModule.a.getApplicationContext();
         Objects.requireNonNull(applicationContext,
             "Cannot return null from a non-@Nullable @Provides method");
         return (T) applicationContext;
        }

        default: throw new AssertionError(id);
      }
    }
  }

  public final class ServiceBuilder implements e.a.a.b.a.c_2 {
    public Service service;

    public ServiceBuilder(Builder builder) {
    }
  }

  public final class ReceiverBuilder implements e.a.a.b.a.b_2 {
    public ReceiverBuilder(Builder builder) {
    }
  }

  public final class ServiceInjector extends ServiceInjectorBase {
    @SuppressWarnings("unused")
    public ServiceInjector(Service service) {

    }

    @Override
    public void injectSequencerService(SequencerService sequencerService) {
      sequencerService.sequencerFactory = new SequencerFactory();
      AppComponent appComponent = AppComponent.this;
      // Project storage uses the same double-checked sentinel swap; both directories sit under the
      // app's files dir and are only wrapped in File objects here, not created.
      Object tmp = appComponent.projectStorage;
      if (tmp instanceof e.b.c_2) {
        synchronized (tmp) {
          tmp = appComponent.projectStorage;
          if (tmp instanceof e.b.c_2) {
            Context context = b.c.a.c.a.G1(appComponent.appModule);
            Mapper<Project, SequencerProject> projectToSequencer = b.c.a.c.a.I1();
            Mapper<SequencerProject, Project> sequencerToProject = b.c.a.c.a.H1();
            File projectsDir = new File(context.getFilesDir(), "projects");
            File tempDir = new File(context.getFilesDir(), "temp");
            tmp = new FileSequencerRepository(projectsDir, tempDir, projectToSequencer, sequencerToProject);
            e.b.a.a(appComponent.projectStorage, tmp);
            appComponent.projectStorage = tmp;
          }
        }
      }
      sequencerService.sequencerRepository = (SequencerRepository) tmp;
    }
  }

  public final class ActivityBuilder extends ActivityBuilderBase {
    public ActivityBuilder(Builder builder) {
    }

    @Override
    public e.a.a.b.a.a a() {
      return new ActivityInjectorBuilder(null);
    }

    public final class ActivityComponent extends ViewModelInjectorBase {
      public final Activity activity;

      public volatile f.a.a<BillingViewModel> billingViewModelProvider;

      public volatile f.a.a<MainViewModel> mainViewModelProvider;

      public ActivityComponent(Activity activity, Builder builder) {
        this.activity = activity;

      }

      @Override
      public void injectMainActivity(MainActivity mainActivity) {
        mainActivity.billingClientLifecycle = provideBillingLifecycle(AppComponent.this);
        mainActivity.reviewManager = provideReviewManager(AppComponent.this);
      }

      @Override
      public Set<n0.b_2> a() {
        Application applicationContext = (Application) AppComponent.this.appModule.a.getApplicationContext();
        Objects.requireNonNull(applicationContext, "Cannot return null from a non-@Nullable @Provides method");
        e.b.b_2 viewModelProviders = new e.b.b_2<>(2);
        f.a.a billingProvider = billingViewModelProvider;
        if (billingProvider == null) {
          billingProvider = new ViewModelProvider<>(0);
          billingViewModelProvider = billingProvider;
        }
        viewModelProviders.a.put("net.raltenix.euclideansequencer.ui.main.BillingViewModel", billingProvider);
        f.a.a mainProvider = mainViewModelProvider;
        if (mainProvider == null) {
          mainProvider = new ViewModelProvider<>(1);
          mainViewModelProvider = mainProvider;
        }
        viewModelProviders.a.put("net.raltenix.euclideansequencer.ui.main.MainActivityViewModel", mainProvider);
        // An empty map gets the shared empty instance; otherwise the builder's map is wrapped
        // read-only rather than copied.
        Map map = viewModelProviders.a.size() != 0
            ? Collections.unmodifiableMap(viewModelProviders.a)
            : Collections.emptyMap();
        ComponentActivity componentActivity = (ComponentActivity) activity;
        // Extras are null when the activity has no intent or the intent has no extras.
        Bundle extras = (activity.getIntent() != null) ? activity.getIntent().getExtras() : null;
        j0 savedStateFactory = new j0(applicationContext, componentActivity, extras);
        return Collections.singleton(new d.n.a.a(componentActivity, extras, savedStateFactory, map));
      }

      /**
       * Creates view models on each get(); the id is 0 for BillingViewModel and 1 for
       * MainViewModel, matching the map built above.
       */
      public final class ViewModelProvider<T> implements f.a.a<T> {

        public final int providerId;

        public ViewModelProvider(int providerId) {
          this.providerId = providerId;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
          switch (providerId) {
            case 0: { // net.raltenix.euclideansequencer.ui.main.BillingViewModel
             f.a.a billingProvider = AppComponent.this.billingLifecycleProvider;
             if (billingProvider == null) {
               billingProvider = AppComponent.this.new SwitchingProvider<>(0);
               AppComponent.this.billingLifecycleProvider = billingProvider;
             }
             return (T) new BillingViewModel(billingProvider);
            }

            case 1: { // net.raltenix.euclideansequencer.ui.main.MainActivityViewModel
             AppComponent appComponent = AppComponent.this;
             f.a.a repositoryProvider = appComponent.projectRepositoryProvider;
             if (repositoryProvider == null) {
               repositoryProvider = appComponent.new SwitchingProvider<>(1);
               appComponent.projectRepositoryProvider = repositoryProvider;
             }
             f.a.a reviewProvider = appComponent.reviewManagerProvider;
             if (reviewProvider == null) {
               reviewProvider = appComponent.new SwitchingProvider<>(2);
               appComponent.reviewManagerProvider = reviewProvider;
             }
             f.a.a billingProvider = appComponent.billingLifecycleProvider;
             if (billingProvider == null) {
               billingProvider = appComponent.new SwitchingProvider<>(0);
               appComponent.billingLifecycleProvider = billingProvider;
             }
             f.a.a applicationProvider = appComponent.applicationProvider;
             if (applicationProvider == null) {
               applicationProvider = appComponent.new SwitchingProvider<>(3);
               appComponent.applicationProvider = applicationProvider;
             }
             // Hands over providers rather than instances, so each dependency is only built when
             // the view model first asks for it.
             return (T) new MainViewModel(repositoryProvider, reviewProvider, billingProvider, applicationProvider);
            }

            default: throw new AssertionError(providerId);
          }
        }
      }
    }

    public final class ActivityInjectorBuilder
        implements
            e.a.a.b.a.a {
      public Activity activity;

      public ActivityInjectorBuilder(Builder builder) {
      }
    }
  }

}
