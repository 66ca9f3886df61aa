/*
 * Loads the localized UI strings for the project panel through Eclipse NLS. Each public static
 * String field is filled from the entry in the "messages" bundle of this package whose key equals
 * the field name. Other classes read the fields directly, for example as tree folder names and
 * tooltips, dialog titles and job names. Because the values are bound by reflection when the class
 * is first used, renaming a field without renaming its bundle key, or the reverse, breaks that
 * lookup.
 */
package com.lorridor.ui.projectpanel;

import com.lorridor.utils.NonNull;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * NLS resolves this base name to messages.properties in this package, together with any
	 * locale-specific variants.
	 */
	@NonNull
	private static final String BUNDLE_NAME = "com.lorridor.ui.projectpanel.messages"; //$NON-NLS-1$
	
	/**
	 * Only the static fields are used, so the class is never instantiated.
	 */
	private Messages() {
	}

	/**
	 * Field names follow the pattern of the using class followed by an underscore and the key, and
	 * each must appear verbatim as a key in the properties file.
	 */
	public static String AddFolderActionDelegate_ThreadTitle;
	public static String AddFolderActionDelegate_UndoAddFolder;
	public static String ChangeComponentRepositoryAction_AddingComp;
	public static String ChangeComponentRepositoryAction_ChangeComponentRepository;
	public static String ChangeComponentRepositoryAction_ChangingCompRepository;
	public static String ChangeComponentRepositoryAction_DeletingComp;
	public static String ChangeComponentRepositoryAction_LoadingCompState;
	public static String ChangeComponentRepositoryAction_NoOtherComponentVersion;
	public static String ChangeComponentRepositoryAction_NotPossibleDuringProjectCloseLoad;
	public static String ChangeComponentRepositoryAction_RenamingComp;
	public static String ChangeComponentRepositoryAction_SavingCompState;
	public static String ChangeComponentRepositoryAction_SelectDifferentCompRepository;
	public static String ComponentDropAdapterAssistant_ErrorCreatingComponents;
	public static String ComponentDropAdapterAssistant_LabelDnDcomponents;
	public static String ComponentDropAdapterAssistant_TaskAddingComponents;
	public static String ComponentDropAdapterAssistant_TaskMovingComponents;
	/**
	 * DefaultPEProjectTreeNodeProvider copies these into static final constants, so their values
	 * must already be bound when that class initializes.
	 */
	public static String DefaultPEProjectTreeNodeProvider_PanelTreeNodeConfigurations;
	public static String DefaultPEProjectTreeNodeProvider_PanelTreeNodeConfigurationsHint;
	public static String DefaultPEProjectTreeNodeProvider_PanelTreeNodeCpus;
	public static String DefaultPEProjectTreeNodeProvider_PanelTreeNodeCpusHint;
	public static String DefaultPEProjectTreeNodeProvider_PanelTreeNodeEmbeddedComponents;
	public static String DefaultPEProjectTreeNodeProvider_PanelTreeNodeEmbeddedComponentsHint;
	public static String DefaultPEProjectTreeNodeProvider_PanelTreeNodeOS;
	public static String DefaultPEProjectTreeNodeProvider_PanelTreeNodeOSHint;
	public static String DefaultPEProjectTreeNodeProvider_PanelTreeNodePeripherals;	
	public static String DeleteBeanAction_ConfirmationDialogTitle;
	public static String DeleteBeanAction_DeleteComponentThreadName;
	public static String DeleteBeanAction_DeletePeriperalInitializationQuestion;
	public static String DeleteBeanAction_RemoveMoreComponentsQuestion;
	public static String DeleteBeanAction_RemoveOneComponentQuestion;
	public static String DeleteFolderActionDelegate_RemoveComponentsQuestion;
	public static String DeleteFolderActionDelegate_RemoveFolderDialogTitle;
	public static String DeleteFolderActionDelegate_RemoveFolderQuestion;
	public static String DeleteFolderActionDelegate_RemovingProjectsJobTitle;
	public static String DeleteFolderActionDelegate_UndoRemoveFolders;
	public static String EnableComponentActionDelegate_UndoEnableComponents;
	/**
	 * The PasteComponentHandler strings hold an error dialog's title and message.
	 */
	public static String PasteComponentHandler_DialogErrorMessage;
	public static String PasteComponentHandler_DialogErrorTitle;
	public static String ProjectCommandsHandler_CanNotReload_Messgage;
	public static String ProjectCommandsHandler_CanNotReload_Title;
	public static String ProjectCommandsHandler_Information;
	public static String ProjectCommandsHandler_OpenLorriDorProject;
	public static String ProjectCommandsHandler_SavingFailed;
	public static String ProjectCommandsHandler_SelectTargetRepository;
	public static String ProjectCommandsHandler_SnapshotNotPossiblePrjClosingLoading;
	public static String ProjectCommandsHandler_SnapshotNotPossiblePrjFrozen;
	public static String ProjectCommandsHandler_SnapshotProjectComponents;
	public static String ProjectCommandsHandler_SnapshotRequiresSaveContinue;
	public static String ProjectCommandsHandler_SnapshotSelectRepository;
	public static String ProjectCommandsHandler_SnapshotSelectRepositorySaveComps;
	public static String ProjectCommandsHandler_UnknownCommandMessage;
	public static String ProjectCommandsHandler_WaitForGenerationTask;
	/**
	 * Fields do not need to be declared in alphabetical order, because NLS binds each one by its
	 * name and not by its position.
	 */
	public static String ProjectCommandsHandler_Reload_Project_Job_Name;
	public static String ProjectCommandsHandler_ReloadingFailed;
	public static String ProjectContentProvider_CannotOpenPEProject;
	public static String ProjectContentProvider_UnknownProjectType;
	public static String ProjectLabelProvider_UnknownObject;
	public static String RenameFolderActionDelegate_DialogLabel;
	public static String RenameFolderActionDelegate_DialogTitle;
	public static String RenameFolderActionDelegate_ErrorAlreadyExists;
	public static String RenameFolderActionDelegate_ErrorEmptyName;
	public static String RenameFolderActionDelegate_ErrorNotIdentifier;
	public static String RenameFolderActionDelegate_UndoRenameFolder;
	public static String SynchronizeStaticCodeActionHandler_Info_SynchronizeNotPossible;
	public static String ToggleEnableDisableMethod_transactionDesc;
	public static String ViewCode_CodeForComponentHasNotBeenGenerated;
	public static String ViewCode_CodeForEventHasNotBeenGenerated;
	public static String ViewCode_CodeForISRHasNotFound;
	public static String ViewCode_CodeForMethodHasNotBeenGenerated;
	public static String ViewCode_EmptyActionNoFilesGenerated;
	public static String ViewCode_ErrorDialogTitle;	

	static {
		// This block runs once, when Messages is first loaded, so every field has been assigned
		// before any other class reads it. A field with no matching key receives an NLS
		// missing-message placeholder instead of staying null.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
