/*
 * Supplies drag data for project navigator elements in two formats. For text transfers,
 * setDragData turns the first selected element into a string. That string is an ANSI C signature
 * or call statement for methods and events, the routine text for event names, or the name for
 * components. A tree node instead builds the string from a context map of script variables. For
 * plug-in transfers the whole selection is serialized through ComponentTransfer, but only when
 * every selected object is a Comp.
 */
package com.lorridor.ui.projectpanel;

import com.lorridor.core.Comp;
import com.lorridor.core.IComponent;
import com.lorridor.core.items.EventItem;
import com.lorridor.core.items.EventName;
import com.lorridor.core.items.MethodItem;
import com.lorridor.ui.projectpanel.dnd.ComponentTransfer;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.text.UtilsText;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.navigator.CommonDragAdapterAssistant;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.part.PluginTransferData;

/**
 * Class to handle the dynamic contribution from other plug-ins to the Navigator
 * content extensions.
 */
public class ComponentDragAdapterAssistant extends CommonDragAdapterAssistant {

	@NonNull
	private static final String SEMI_COLON = ";"; //$NON-NLS-1$
	@NonNull
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
    public ComponentDragAdapterAssistant() {
        super();
    }
    
    @Override
    public Transfer[] getSupportedTransferTypes() {
        // Only TextTransfer is advertised, although setDragData also answers PluginTransfer
        // requests.
        return new Transfer[] { TextTransfer.getInstance() }; 
    }
    
    /**
     * Returns true after storing a value in anEvent.data, and false when the transfer type or
     * element is not handled. Text data is built from the first selected element only.
     */
    @Override
    public boolean setDragData(DragSourceEvent anEvent, IStructuredSelection selection) {
    	// Check if the target accepts text
		if (TextTransfer.getInstance().isSupportedType(anEvent.dataType)) {
			final Object element = selection.getFirstElement();
			
			if (element instanceof MethodItem) {
				MethodItem item = (MethodItem)element;
								
				// If word content is requested then return prototype also with semi-colon.
				if (anEvent.detail == DND.DROP_COPY) {
					anEvent.data = item.getANSICMethodSignature() + SEMI_COLON;
				}
				else {
					//TODO modify to apply template definitions 
					String paramsSignature = EMPTY_STRING; // place holder for method parameter list
					
					// A non-copy drag builds the call statement name(params);. The parameter text
					// comes from script variables only when the method has parameters and an
					// IComponent owner. The method-specific variable is read first, and the global
					// variable is consulted only if that lookup returns null. An empty specific
					// value therefore yields no parameters.
					if (item.getParameterList().size() > 0 && item.getCompOwner() instanceof IComponent) {
						IComponent comp = (IComponent)item.getCompOwner();
						String parName = comp.getScriptVariable("PEx_ComponentMethodFirstParam4Method" + item.getFullMethodName()); //$NON-NLS-1$
						if (parName != null) {
							if (!EMPTY_STRING.equals(parName)) {
								// Semicolons in the method-specific value become commas, and no
								// trailing comma is added. Otherwise a comma is appended when
								// there is more than one parameter.
								if (parName.contains(SEMI_COLON))
									paramsSignature = parName.replace(SEMI_COLON, ","); //$NON-NLS-1$
								else
									paramsSignature = parName + (item.getParameterList().size() > 1 ? "," : ""); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
						else { // check at global level
							parName = comp.getScriptVariable("PEx_ComponentMethodFirstParam"); //$NON-NLS-1$
							if (parName != null && !EMPTY_STRING.equals(parName))
								paramsSignature = parName + (item.getParameterList().size() > 1 ? "," : ""); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					// Example: for a method named X_Send with two parameters and a first-parameter
					// value of dev, the result is X_Send(dev,);.
					anEvent.data = item.getFullMethodName() + "(" + paramsSignature + ");"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				return true;
			}
			else if (element instanceof EventItem) {
				// Uses the same split as for methods. A copy gives the signature plus ';', and
				// otherwise a no-argument call such as Name(); is produced.
				final EventItem item = (EventItem)element;
				// If word content is requested then return prototype also with semi-colon.
				if (anEvent.detail == DND.DROP_COPY) 
					anEvent.data = item.getANSICEventSignature() + SEMI_COLON;
				else 
					anEvent.data =  item.getFullEventName() + "();"; //$NON-NLS-1$
				
				return true;
			}
			else if (element instanceof EventName) {
				final EventName item = (EventName)element;
				anEvent.data =  item.getText();
				// An empty routine text is replaced by a placeholder, so the drop target never
				// receives an empty string.
				if (EMPTY_STRING.equals(anEvent.data)) {
					anEvent.data = "<no routine defined>"; //$NON-NLS-1$
				}
				return true;
			}
			else if(element instanceof IComponent){
				final IComponent comp = (IComponent)element;
				anEvent.data =  comp.getName();
				return true;
			}
			else if (element instanceof IPEProjectTreeNode) {
			    IPEProjectTreeNode treeNode = (IPEProjectTreeNode) element;
			    
				Map<String, Object> context = new HashMap<String, Object>();
			    // When the node adapts to a component, the context gets a "variables" map holding
			    // those listed script variables that are non-empty, plus the component itself
			    // under "component". Without a component the context stays empty.
			    IComponent comp = (IComponent) treeNode.getAdapter(IComponent.class);
			        if (comp != null) {
			            HashMap<String, String> vars = new HashMap<String, String>();
			            context.put("variables", vars); //$NON-NLS-1$
			            String[] variableNames = new String[] {
							"PEx_PddMethodFirstParam", //$NON-NLS-1$
							"PEx_PddPeripheries", //$NON-NLS-1$
							"PEx_PddPeripheriesFirstParams", //$NON-NLS-1$
                        };
						for (String variable : variableNames) {
							String variableValue = comp.getScriptVariable(variable);
							if (!UtilsText.isEmpty(variableValue))
								vars.put(variable, variableValue);
						}
						context.put("component", comp); //$NON-NLS-1$
	                }
                Object dnd = treeNode.getDragDropData(context);
				// Only a String result is used. Any other result falls through to the final return
				// false without setting data.
				if (dnd instanceof String){
				    anEvent.data = dnd;
				    return true;
				}
			}
			else {
				// Unhandled element types clear the data.
				anEvent.data = null;
				return false;
			}
        }
        else if (PluginTransfer.getInstance().isSupportedType(anEvent.dataType)) {
            Object[] selectedObjects = selection.toArray();
            // allComps stays true only if every selected object is a Comp. An empty selection also
            // counts as all Comps.
            boolean allComps = true;
            for (Object o : selectedObjects) {
                allComps &= o instanceof Comp;
            }
            if (allComps) {
                // copyOf with Comp[].class gives the serializer a typed array. The bytes are
                // wrapped with the components drop extension id.
                byte[] data = ComponentTransfer.getInstance().toByteArray(Arrays.copyOf(selectedObjects, selectedObjects.length, Comp[].class));
                anEvent.data = new PluginTransferData("com.lorridor.ui.projectpanel.dnd.Components", data); //$NON-NLS-1$
                return true;
            }
        }
		return false;
    }
}
