package com.lorridor.ui.projectpanel;

import com.lorridor.utils.NonNull;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ProjectPanelActivator extends AbstractUIPlugin {
  private ProjectContentProvider contentProvider = null;

  @NonNull
  public static final String PLUGIN_ID = "com.freescale.lorridor.ui.projectpanel"; //$NON-NLS-1$

  // The shared instance
  private static ProjectPanelActivator plugin;

  /*
   * (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(final BundleContext context) throws Exception {
    super.start(context);
    ProjectPanelActivator.plugin = this;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(final BundleContext context) throws Exception {
    // The content provider stops watching before the shared instance is cleared.
    if (contentProvider != null) {
      contentProvider.stopWatching();
      contentProvider = null;
    }
    // From here on, getDefault returns null.
    ProjectPanelActivator.plugin = null;
    super.stop(context);
  }

  /**
   * Returns the shared instance
   * 
   * @return the shared instance
   */
  public static ProjectPanelActivator getDefault() {
    return ProjectPanelActivator.plugin;
  }

  /**
   * @return the contentProvider
   */
  public ProjectContentProvider getContentProvider() {
    return contentProvider;
  }

  /**
   * @param contentProvider the contentProvider to set
   */
  public void setContentProvider(final ProjectContentProvider contentProvider) {
    this.contentProvider = contentProvider;
  }

  /**
   * Log status message into the plugin status.
   * 
   * @param status status to be appended
   */
  public static void log(final IStatus status) {
    // Works only between start and stop. At other times getDefault returns null.
    ProjectPanelActivator.getDefault().getLog().log(status);
  }

  /**
   * Log message into the plugin status.
   * 
   * @param Severity severity of status to append
   * @param Message message to be appended
   */
  public static void logAppend(final int Severity, final String Message) {
    // Drops the message when the plugin is not started or has no log. Unlike log(Throwable), it
    // uses the bundle's symbolic name as the plugin id.
    if (ProjectPanelActivator.plugin != null) {
      final ILog log = ProjectPanelActivator.plugin.getLog();
      if (log != null) {
        log.log(new Status(Severity, ProjectPanelActivator.plugin.getBundle().getSymbolicName(), IStatus.OK, Message, null));
      }
    }
  }

  /**
   * Log exception with stack trace into the plugin status.
   * 
   * @param t exception to be appended
   */
  public static void log(final Throwable t) {
    // Goes through log(IStatus), so it also needs a started plugin. Severity and code are both
    // ERROR.
    ProjectPanelActivator.log(new Status(IStatus.ERROR, ProjectPanelActivator.PLUGIN_ID, IStatus.ERROR, t.getLocalizedMessage(), t));
  }
}
