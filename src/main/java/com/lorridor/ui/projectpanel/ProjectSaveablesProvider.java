package com.lorridor.ui.projectpanel;

import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.IPEProjectEventsListener;
import com.lorridor.core.PEinterface.PEProjectSynchronousEventsAdapter;
import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectPE;
import com.lorridor.ui.progress.UIJobHelper;
import com.lorridor.ui.projectpanel.sourceprovider.CommandState;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISourceProvider;
import org.eclipse.ui.ISourceProviderListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.navigator.SaveablesProvider;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * Offers at most one Saveable: the one for the PE project of the selected project. The selection
 * comes from a source provider, and dirty state comes from project events.
 */
public class ProjectSaveablesProvider extends SaveablesProvider implements ISourceProviderListener {
  @NonNull
  private static final Saveable[] EMPTY_ARRAY = new Saveable[0];

  private ProjectContentProvider projectContentProvider;
  private IPEProjectEventsListener projectChangeListener;
  private ISourceProvider selectionProvider;   // source provider of the selected project; null when there is none
  private IProject project;   // Selected (active) IProject from Project Explorer; null when nothing is selected
  private IPEProject peProject;   // IPEProject corresponding to selected project; null when no project is selected

  private Saveable[] peSaveable = null;   // Saveable of selected IPEProject; null when there is no selected IPEProject

  /**
   * Class constructor initializes object variables,
   * listens to changes in source provider for changes in selected project,
   * listens for project saves and dirty changes in the project.
   */
  public ProjectSaveablesProvider(final ProjectContentProvider projectContentProvider) {
    this.projectContentProvider = projectContentProvider;

    // setup for listening to changes in which project is active view
    final ISourceProviderService service = (ISourceProviderService) PlatformUI.getWorkbench().getService(ISourceProviderService.class);
    final ISourceProvider provider = service.getSourceProvider(CommandState.PE_SELECTED);
    if (provider != null) {
      // Without this source provider, only setProject changes the tracked project.
      provider.addSourceProviderListener(this);
      selectionProvider = provider;
    }

    projectChangeListener = new PEProjectSynchronousEventsAdapter() {
      @Override
      public void projectSaved(final IPEProject project) {
        /*
         * Update saveable state on project save; there may be changes
         * that should be cleared, such as properties that are edited
         * but before a cell is exited.
         */
        projectDirtyChanged();
      }

      @Override
      public void projectClosing(final IPEProject project) {
        // nothing to do
      }

      @Override
      public void projectChanged(final IPEProject project) {
        // Update saveable dirty state
        if (project.isDirty()) {
          // Only changes that leave the project dirty are forwarded. Becoming clean is reported
          // when the project is saved.
          projectDirtyChanged();
        }
      }

    };
  }

  /**
   * @return The saveables managed by this provider (contains zero or one element).
   */
  @Override
  public Saveable[] getSaveables() {
    // Returns the held array itself.
    return (peSaveable == null) ? ProjectSaveablesProvider.EMPTY_ARRAY : peSaveable;
  }

  /**
   * Gives the top-level elements contained in the given saveable. Used
   * when an editor part that has this saveable as its input is asked to do a
   * save, and the user is given a dialog listing the saveables that will be
   * saved. If a single top-level saveable prefers to show a more granular
   * list of elements that are saved by a save, this method returns them.
   * 
   * @param saveable A saveable that was handed out by this source. Can be
   *        assumed to not be <code>null</code>.
   * @return The top-level objects represented by the saveable for saving
   *         purposes, or an empty array if this source does not recognise the
   *         saveable as one of its own (ya shouldn't happen).
   */
  @Override
  public Object[] getElements(final Saveable saveable) {
    if (saveable instanceof PESaveable) {
      final PESaveable peSave = (PESaveable) saveable;
      return projectContentProvider.getChildren(peSave.getProject());
    }
    return new Object[0];
  }

  /**
   * Return a Saveable representing the given element as a top-level
   * object, or <code>null</code> if the element controlled by this
   * SaveablesPrivider is not a top-level object.
   * <p>
   * In the most common case, the SaveablesProvider checks to see if the
   * element is an <code>ProjectPE</code>, and returns the currently active
   * <code>Saveable</code> that represents the project, if the element is a
   * Project.
   * </p>
   * 
   * @param element The object for which the Saveable is required; can be
   *        assumed to not be <code>null</code>.
   * @return The Saveable that represents the given element, or
   *         <code>null</code> if the element is not one of the &quot;top-level
   *         objects&quot; known to this SaveablesProvider.
   */
  @Override
  public Saveable getSaveable(final Object element) {
    final IPEProject proj = Platform.getAdapterManager().getAdapter(element, IPEProject.class);
    // Identity comparison, so only the PE project currently tracked yields the saveable.
    if ((proj != null) && (proj == peProject)) {
      if (peSaveable != null) {
        return peSaveable[0];
      }
    }

    return null;
  }

  /**
   * @return the selected project or <code>null</code> when no project is selected
   */
  @Nullable
  public IProject getProject() {
    return project;
  }

  /**
   * Sets the selected project. If there was other project selected before,
   * it closes the previous project. If the new project is not controlled by PE
   * (does not have PE support), only closes the previous project (i.e. null project
   * becomes selected) and does not create new PESaveable object.
   * 
   * @see org.eclipse.ui.ISourceProviderListener#sourceChanged(int, java.util.Map)
   * 
   */
  public void setProject(final IProject project) {
    // The previous PE project is closed only when a different project is selected. Reselecting the
    // same project keeps its saveable.
    if ((project != this.project) && (this.project != null) && (peProject != null)) {
      // a different project was selected
      // close the previous project
      projectClosed(peProject);
    }

    this.project = project;
    updateSaveables();
  }

  private void updateSaveables() {
    // check whether new project is controlled by PE or not
    final ProjectPE prj = ProjectManager.getDefault().findProjectByEclipseProject(project);
    // Only two transitions act here: a non-PE project with a saveable held closes it, and a loaded
    // PE project with none held opens one (the navigator shows a saveable only once its tree is
    // there). Every other case leaves the state unchanged.
    if ((prj == null) && (peSaveable != null)) {
      // there currently is a PESaveable for previously selected project,
      // but after selecting the new project, there is no PESaveable anymore
      // close the previous project
      projectClosed(peProject);
    } else if ((peSaveable == null) && (prj != null) && prj.isStructureLoaded()) {
      // the new project is controlled by PE, but there was no PESaveable previously,
      // create new PESaveable
      projectOpened(prj);
    }
  }

  /**
   * Updates whether the saveables managed by this provider are dirty
   */
  void projectDirtyChanged() {
    // The dirty notification runs at once in the UI thread, so a save made while the view or the
    // workbench closes is told before this provider is disposed; from other threads it runs as a
    // UI job, which checks again for a saveable because the project may have closed before it runs.
    final Runnable notification = new Runnable() {

      public void run() {
        if (peSaveable == null) {
          return;
        }
        fireSaveablesDirtyChanged(peSaveable);
      }
    };
    if (Display.getCurrent() != null) {
      notification.run();
    } else {
      UIJobHelper.runUIJobSystem(notification);
    }
  }

  private void projectOpened(final IPEProject projectOpened) {
    // if the user reopens the project, the same Saveable should be reused.
    // Otherwise the Save All command will save the same project twice,
    // since our saveables are not equal.
    if (projectOpened.getData(ProjectSaveablesProvider.this.getClass().getCanonicalName() + ".saveable") != null) {   //$NON-NLS-1$
      peSaveable = (Saveable[]) projectOpened.getData(ProjectSaveablesProvider.this.getClass().getCanonicalName() + ".saveable");   //$NON-NLS-1$
    } else {
      peSaveable = new Saveable[] {new PESaveable(projectOpened)};
      projectOpened.setData(ProjectSaveablesProvider.this.getClass().getCanonicalName() + ".saveable", peSaveable);   //$NON-NLS-1$
    }
    // Opened is fired every time, including for a reused saveable.
    fireSaveablesOpened(peSaveable);
    // the part shows the opened project's dirty state at once
    fireSaveablesDirtyChanged(peSaveable);
    peProject = projectOpened;
    // This pairs with the removal in projectClosed. projectOpened runs only when no saveable is
    // held, so the listener is not added twice through it.
    projectOpened.addListener(projectChangeListener);
  }

  private void projectClosed(final IPEProject closedProject) {
    closedProject.removeListener(projectChangeListener);
    // the workbench asks the saveable again: a closed project's one is no longer dirty
    fireSaveablesDirtyChanged(peSaveable);
    final Saveable[] closedSaveable = peSaveable;
    // no project is selected or the project does not support PE
    peSaveable = null;
    peProject = null;
    // the workbench drops the saveable (asking to save it if dirty); reopening the project opens it again
    fireSaveablesClosed(closedSaveable);
  }

  /**
   * Stops following the selected project and its dirty state: the navigator that fired them is gone.
   */
  @Override
  public void dispose() {
    if (selectionProvider != null) {
      selectionProvider.removeSourceProviderListener(this);
    }
    if (peProject != null) {
      peProject.removeListener(projectChangeListener);
    }
    super.dispose();
  }

  /**
   * Any source change re-checks the current project. The map values are not read.
   */
  public void sourceChanged(final int sourcePriority, final Map sourceValuesByName) {
    updateSaveables();
  }

  public void sourceChanged(final int sourcePriority, final String sourceName, final Object sourceValue) {
    // nothing
  }

}
