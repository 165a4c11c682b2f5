/*
 * Application-wide Hilt component that creates the app's shared objects and hands them to the
 * application, the sequencer service and the main activity. Preference storage, review manager and
 * project repository are each built once, on first request, through double-checked locking on a
 * sentinel; the billing client comes from its own singleton. Builders form a chain: the retained
 * builder yields an ActivityBuilder, which yields an ActivityComponent that injects MainActivity
 * and supplies the view-model factory. Lazily created Provider fields let view models receive
 * providers, so their dependencies are resolved only when get is called.
 */
package app.di;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import androidx.hilt.lifecycle.HiltViewModelFactory;
import androidx.lifecycle.SavedStateViewModelFactory;

import util.mapping.Mapper;
import app.data.mapping.ChannelMappingToDomain;
import app.data.mapping.ChannelMappingToModel;
import app.data.mapping.ClockSourceToDomain;
import app.data.mapping.ClockSourceToModel;
import app.data.mapping.EuclideanPatternToDomain;
import app.data.mapping.EuclideanPatternToModel;
import app.data.mapping.MidiPulseRendererToDomain;
import app.data.mapping.MidiPulseRendererToModel;
import app.data.mapping.ProjectToDomain;
import app.data.mapping.ProjectToModel;
import app.data.mapping.SequenceToDomain;
import app.data.mapping.SequenceToModel;
import app.data.mapping.SoundFontToDomain;
import app.data.mapping.SoundFontToModel;
import app.data.mapping.TrackToDomain;
import app.data.mapping.TrackToModel;
import app.sequencer.SequencerFactory;
import app.sequencer.SequencerRepository;
import app.sequencer.model.Sequencer;
import app.project.local.LocalProjectRepository;
import app.core.di.ui.main.BillingViewModel;
import app.core.di.ui.main.MainViewModel;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.MemoizedSentinel;

import javax.inject.Provider;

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

public final class AppComponent extends ApplicationComponentBase {
  /**
   * Source of the application Context for every factory call below; never null when built through
   * Builder, because build requires it.
   */
  public final ApplicationContextModule appModule;

  /**
   * Each of these three fields holds a MemoizedSentinel until its first provide call swaps in the
   * real instance; the sentinel also serves as the lock.
   */
  public volatile Object reviewManager = new MemoizedSentinel();

  /**
   * Filled only by ServiceInjector.injectSequencerService, which builds the LocalProjectRepository
   * on the first service injection.
   */
  public volatile Object projectRepository = new MemoizedSentinel();

  /**
   * Read by providePreferenceStorage, which serves both application injection and
   * SwitchingProvider id 1.
   */
  public volatile Object preferenceStorage = new MemoizedSentinel();

  /**
   * Starts null and is set on first use by ViewModelProvider.get to a SwitchingProvider with id 0;
   * it is then reused by later view models.
   */
  public volatile Provider<BillingClientLifecycle> billingLifecycleProvider;

  /**
   * Set to SwitchingProvider id 2 when the first MainViewModel is created.
   */
  public volatile Provider<ReviewManager> reviewManagerProvider;

  /**
   * Set to SwitchingProvider id 1 when the first MainViewModel is created.
   */
  public volatile Provider<PreferenceStorage> preferenceStorageProvider;

  /**
   * Set to SwitchingProvider id 3 when the first MainViewModel is created.
   */
  public volatile Provider<Application> applicationProvider;

  /**
   * Called from Builder.build, which has already rejected a null module.
   */
  public AppComponent(ApplicationContextModule appModule, Builder builder) {
    this.appModule = appModule;

  }

  /**
   * Creation starts here: set applicationContextModule, then call build.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    /**
     * Rejects null at once with NullPointerException; a second call replaces the earlier module.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Objects.requireNonNull(applicationContextModule);
      return this;
    }

    /**
     * Throws NullPointerException if applicationContextModule was never set, so the setter must
     * run before build.
     */
    public AppComponent build() {
      return new AppComponent(Objects.requireNonNull(applicationContextModule), this);
    }
  }

  /**
   * Fills the application's preferenceStorage, creating the DataStore-backed storage on the first
   * request; MainViewModel later receives the same instance through SwitchingProvider id 1.
   */
  @Override
  public void inject(EuclideanSequencerApplication euclideanSequencerApplication) {
    euclideanSequencerApplication.preferenceStorage = providePreferenceStorage();

  }

  /**
   * Returns a new ServiceBuilder per call, so no builder state is shared between services.
   */
  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceBuilder(null);
  }

  /**
   * Each call yields a new ReceiverBuilder, whose build creates an ActivityBuilder with its own
   * retained lifecycle.
   */
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ReceiverBuilder(null);
  }

  /**
   * Reads the field once without the lock; if it still holds the sentinel, locks on that sentinel
   * and reads again, because another thread may have replaced it in between. Only a thread that
   * still sees the sentinel after locking builds the DataStorePreferenceStorage from the
   * application context.
   */
  public final PreferenceStorage providePreferenceStorage() {
    Object tmp = preferenceStorage;
    if (tmp instanceof MemoizedSentinel) {
      synchronized (tmp) {
        tmp = preferenceStorage;
        if (tmp instanceof MemoizedSentinel) {
          Context context = ApplicationContextModule_ProvideContextFactory.provideContext(appModule);
          tmp = new DataStorePreferenceStorage(context);
          // Throws IllegalStateException if the field already holds a different real instance,
          // which can only happen if building it requested the same object recursively; while the
          // field is still the sentinel the check passes.
          DoubleCheck.reentrantCheck(preferenceStorage, tmp);
          // Written only after construction finishes, and the field is volatile, so other threads
          // see either the sentinel or the complete object.
          preferenceStorage = tmp;
        }
      }
    }
    return (PreferenceStorage) tmp;
  }

  /**
   * Not memoized in this class: every call goes to getInstance, so MainActivity and every billing
   * provider receive the one client that the companion keeps.
   */
  public static BillingClientLifecycle provideBillingLifecycle(AppComponent appComponent) {
    Context context = ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.appModule);
    // Lazily creates the single shared billing client, locking on its companion
    return BillingClientLifecycle.Companion.getInstance(context);
  }

  /**
   * Same sentinel-and-lock pattern as providePreferenceStorage, with the review manager built over
   * the application context when one exists.
   */
  public static ReviewManager provideReviewManager(AppComponent appComponent) {
    Object tmp = appComponent.reviewManager;
    if (tmp instanceof MemoizedSentinel) {
      synchronized (tmp) {
        tmp = appComponent.reviewManager;
        if (tmp instanceof MemoizedSentinel) {
          Context context = ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.appModule);
          // Runs at most once per component, because it is reached only under the lock while the
          // sentinel is still in place.
          tmp = ReviewManagerFactory.create(context);
          DoubleCheck.reentrantCheck(appComponent.reviewManager, tmp);
          appComponent.reviewManager = tmp;
        }
      }
    }
    return (ReviewManager) tmp;
  }

  /**
   * One Provider class serves four bindings by id: 0 billing client, 1 preference storage, 2
   * review manager, 3 Application. Each get dispatches again, and ids 1 and 2 return their
   * memoized instance.
   */
  public final class SwitchingProvider<T>
      implements
          Provider<T> {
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

        case 1: // AppComponent.providePreferenceStorage()
         return (T) AppComponent.this.providePreferenceStorage();

        case 2:
         return (T) provideReviewManager(AppComponent.this);

        case 3: {
         // Takes the module's context, asks it for its application context and casts that to
         // Application; a ClassCastException follows if that context is not an Application.
         Application applicationContext = (Application) ApplicationContextModule_ProvideContextFactory.provideContext(AppComponent.this.appModule).getApplicationContext();
         // A null application context fails here with this message instead of reaching
         // MainViewModel.
         Objects.requireNonNull(applicationContext,
             "Cannot return null from a non-@Nullable @Provides method");
         return (T) applicationContext;
        }

        // Only ids 0 to 3 are created in this class, so any other id means the wiring is broken.
        default: throw new AssertionError(id);
      }
    }
  }

  /**
   * Collects the Service for a ServiceInjector; service rejects null with NullPointerException.
   */
  public final class ServiceBuilder implements ServiceComponentBuilder {
    public Service service;

    public ServiceBuilder(Builder builder) {
    }

    @Override
    public ServiceBuilder service(Service service) {
      this.service = Objects.requireNonNull(service);
      return this;
    }

    @Override
    public ServiceInjector build() {
      // Builds a new injector per call; all shared state lives in the enclosing AppComponent.
      return new ServiceInjector(service);
    }
  }

  /**
   * Builder for the activity-retained level; it takes no inputs before build.
   */
  public final class ReceiverBuilder implements ActivityRetainedComponentBuilder {
    public ReceiverBuilder(Builder builder) {
    }

    @Override
    public ActivityBuilder build() {
      return new ActivityBuilder(null);
    }
  }

  /**
   * Service-level injector whose only link to shared state is the enclosing AppComponent, where
   * the project repository is cached.
   */
  public final class ServiceInjector extends ServiceInjectorBase {
    @SuppressWarnings("unused")
    public ServiceInjector(Service service) {

    }

    /**
     * Gives the service a new SequencerFactory on each injection, then the single project
     * repository, built on first use with the same double-checked locking as the other memoized
     * fields.
     */
    @Override
    public void injectSequencerService(SequencerService sequencerService) {
      sequencerService.projectFactory = new SequencerFactory();
      AppComponent appComponent = AppComponent.this;
      Object tmp = appComponent.projectRepository;
      if (tmp instanceof MemoizedSentinel) {
        synchronized (tmp) {
          tmp = appComponent.projectRepository;
          if (tmp instanceof MemoizedSentinel) {
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.appModule);
            // Mapper from a stored Project to a domain Sequencer, composed of per-part mappers:
            // sequences (wrapping Euclidean patterns, which wrap MIDI pulse renderers), clock
            // source, channel mapping, tracks and sound fonts.
            Mapper<Project, Sequencer> projectToSequencer = new ProjectToDomain(
                new SequenceToDomain((Mapper) new EuclideanPatternToDomain(new MidiPulseRendererToDomain())),
                new ClockSourceToDomain(), new ChannelMappingToDomain(), new TrackToDomain(),
                new SoundFontToDomain());
            // Reverse mapper from Sequencer back to Project, built from the matching ToModel
            // mappers in the same arrangement, so loading and saving use mirror-image conversions.
            Mapper<Sequencer, Project> sequencerToProject = new ProjectToModel(
                new SequenceToModel((Mapper) new EuclideanPatternToModel(new MidiPulseRendererToModel())),
                new ClockSourceToModel(), new ChannelMappingToModel(), new TrackToModel(),
                new SoundFontToModel());
            // Projects and temporary files get separate subdirectories of the app's private files
            // directory; constructing these File objects only names the paths and creates nothing
            // on disk.
            File projectsDir = new File(context.getFilesDir(), "projects");
            File tempDir = new File(context.getFilesDir(), "temp");
            tmp = new LocalProjectRepository(projectsDir, tempDir, projectToSequencer, sequencerToProject);
            DoubleCheck.reentrantCheck(appComponent.projectRepository, tmp);
            appComponent.projectRepository = tmp;
          }
        }
      }
      // The cast requires LocalProjectRepository to be a SequencerRepository; otherwise injection
      // fails with ClassCastException.
      sequencerService.projectRepository = (SequencerRepository) tmp;
    }
  }

  /**
   * Activity-retained component: keeps one retained lifecycle for as long as it lives and creates
   * activity components on request.
   */
  public final class ActivityBuilder extends ActivityBuilderBase {
    /**
     * Created once per ActivityBuilder and returned by every getActivityRetainedLifecycle call.
     */
    private final ActivityRetainedLifecycle retainedLifecycle =
        ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

    public ActivityBuilder(Builder builder) {
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return retainedLifecycle;
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Returns a new builder per call; the activity must be set on it before build.
      return new ActivityInjectorBuilder(null);
    }

    /**
     * Per-activity component: injects MainActivity and supplies the view-model factory; both
     * view-model Provider fields are filled on the first factory request and reused afterward.
     */
    public final class ActivityComponent extends ViewModelInjectorBase {
      public final Activity activity;

      public volatile Provider<BillingViewModel> billingViewModelProvider;

      public volatile Provider<MainViewModel> mainViewModelProvider;

      public ActivityComponent(Activity activity, Builder builder) {
        this.activity = activity;

      }

      @Override
      public void injectMainActivity(MainActivity mainActivity) {
        // MainActivity receives the billing client and the memoized review manager directly as
        // instances, not through providers.
        mainActivity.billingClientLifecycle = provideBillingLifecycle(AppComponent.this);
        mainActivity.reviewManager = provideReviewManager(AppComponent.this);
      }

      /**
       * Builds a map from view-model key to Provider and wraps it, together with a
       * SavedStateViewModelFactory, in a HiltViewModelFactory; the returned set always holds
       * exactly one factory.
       */
      @Override
      public Set<androidx.lifecycle.ViewModelProvider.Factory> getActivityViewModelFactory() {
        Application applicationContext = (Application) ApplicationContextModule_ProvideContextFactory.provideContext(AppComponent.this.appModule).getApplicationContext();
        Objects.requireNonNull(applicationContext, "Cannot return null from a non-@Nullable @Provides method");
        // Capacity 2 matches the two entries put below.
        MapBuilder<String, Provider> viewModelProviders = MapBuilder.newMapBuilder(2);
        Provider billingProvider = billingViewModelProvider;
        // Provider id 0 is created once per ActivityComponent and cached in
        // billingViewModelProvider.
        if (billingProvider == null) {
          billingProvider = new ViewModelProvider<>(0);
          billingViewModelProvider = billingProvider;
        }
        viewModelProviders.put("net.raltenix.euclideansequencer.ui.main.BillingViewModel", billingProvider);
        Provider mainProvider = mainViewModelProvider;
        // Provider id 1 is likewise created once per ActivityComponent and cached.
        if (mainProvider == null) {
          mainProvider = new ViewModelProvider<>(1);
          mainViewModelProvider = mainProvider;
        }
        viewModelProviders.put("net.raltenix.euclideansequencer.ui.main.MainActivityViewModel", mainProvider);
        Map map = viewModelProviders.build();
        // The cast requires a ComponentActivity, which the SavedStateViewModelFactory uses as its
        // saved-state registry owner.
        ComponentActivity componentActivity = (ComponentActivity) activity;
        // Intent extras become the default arguments for saved state; with no intent, null is
        // passed.
        Bundle extras = (activity.getIntent() != null) ? activity.getIntent().getExtras() : null;
        SavedStateViewModelFactory savedStateFactory = new SavedStateViewModelFactory(applicationContext, componentActivity, extras);
        // HiltViewModelFactory uses the map for its known keys and falls back to savedStateFactory
        // for any view model without an entry.
        return Collections.singleton(new HiltViewModelFactory(componentActivity, extras, savedStateFactory, map));
      }

      /**
       * Creates a new view model on each get: id 0 a BillingViewModel, id 1 a MainViewModel; their
       * dependencies are passed in as providers taken from the outer AppComponent's lazily created
       * fields.
       */
      public final class ViewModelProvider<T> implements Provider<T> {

        public final int providerId;

        public ViewModelProvider(int providerId) {
          this.providerId = providerId;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
          switch (providerId) {
            case 0: { // net.raltenix.euclideansequencer.ui.main.BillingViewModel
             // Reuses the component-wide billing provider, creating SwitchingProvider id 0 on
             // first need so later view models share it.
             Provider billingProvider = AppComponent.this.billingLifecycleProvider;
             if (billingProvider == null) {
               billingProvider = AppComponent.this.new SwitchingProvider<>(0);
               AppComponent.this.billingLifecycleProvider = billingProvider;
             }
             return (T) new BillingViewModel(billingProvider);
            }

            case 1: { // net.raltenix.euclideansequencer.ui.main.MainActivityViewModel
             // MainViewModel takes four providers, each fetched from AppComponent or created once
             // there: id 1 preferences, id 2 review manager, id 0 billing, id 3 Application.
             AppComponent appComponent = AppComponent.this;
             Provider preferencesProvider = appComponent.preferenceStorageProvider;
             if (preferencesProvider == null) {
               preferencesProvider = appComponent.new SwitchingProvider<>(1);
               appComponent.preferenceStorageProvider = preferencesProvider;
             }
             Provider reviewProvider = appComponent.reviewManagerProvider;
             if (reviewProvider == null) {
               reviewProvider = appComponent.new SwitchingProvider<>(2);
               appComponent.reviewManagerProvider = reviewProvider;
             }
             Provider billingProvider = appComponent.billingLifecycleProvider;
             if (billingProvider == null) {
               billingProvider = appComponent.new SwitchingProvider<>(0);
               appComponent.billingLifecycleProvider = billingProvider;
             }
             Provider applicationProvider = appComponent.applicationProvider;
             if (applicationProvider == null) {
               applicationProvider = appComponent.new SwitchingProvider<>(3);
               appComponent.applicationProvider = applicationProvider;
             }
             return (T) new MainViewModel(preferencesProvider, reviewProvider, billingProvider, applicationProvider);
            }

            // Only ids 0 and 1 are created, by getActivityViewModelFactory.
            default: throw new AssertionError(providerId);
          }
        }
      }
    }

    /**
     * Collects the Activity for a new ActivityComponent.
     */
    public final class ActivityInjectorBuilder
        implements
            ActivityComponentBuilder {
      public Activity activity;

      public ActivityInjectorBuilder(Builder builder) {
      }

      @Override
      public ActivityInjectorBuilder activity(Activity activity) {
        // Rejects null with NullPointerException and returns this for chaining.
        this.activity = Objects.requireNonNull(activity);
        return this;
      }

      @Override
      public ActivityComponent build() {
        // Each build creates a new ActivityComponent with its own view-model provider cache.
        return new ActivityComponent(activity, null);
      }
    }
  }

}
