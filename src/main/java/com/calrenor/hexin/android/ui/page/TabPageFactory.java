/*
 * Builds page controllers from page nodes held in the inherited dataSource. queryData resolves a
 * request code to a PageNode, following the node's mode to a second node when the mode is nonzero.
 * It inflates the layout that PageKinds maps from the node's index, then picks the controller
 * class from the node's kind code. Kind 9 becomes a MultiPageController whose children are built
 * by createChildren, which calls createPage for each LinkItem entry. inflateLayout depends on
 * MiddlewareProxy's UI manager and yields no view when there is none.
 */
package com.calrenor.hexin.android.ui.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrenor.hexin.android.ui.MultiPageController;
import com.calrenor.hexin.android.ui.NaviPage;
import com.calrenor.hexin.android.ui.PageDialog;
import com.calrenor.hexin.android.ui.PageKinds;
import com.calrenor.hexin.android.ui.StockPage;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.DataField;
import com.calrenor.hexin.app.node.LinkItem;
import com.calrenor.hexin.app.node.PageNode;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

public class TabPageFactory
        extends PageDataSource
{
    @Override
    public BaseController queryData(int requestCode, int extra)
    {
        PageNode pageNode = getNode(requestCode);
        int version;
        if (pageNode != null)
        {
            int mode = pageNode.getMode();
            // A nonzero mode is the id of the node to build instead, but the version comes from
            // the requested node. For example, a node with mode 5 and version 2 builds node 5 and
            // hands version 2 to setChildren.
            if (mode != 0)
            {
                version = pageNode.getVersion();
                pageNode = getNode(mode);
            }
            else
            {
                version = 0;
            }
        }
        else
        {
            version = 0;
        }

        BaseController controller = null;

        if (pageNode != null)
        {
            int kindCode = pageNode.getIndex();
            int resourceId = getPageKind(kindCode);

            // A zero resource id builds nothing, so the caller gets null.
            if (resourceId != 0)
            {
                // The panel is null when no UI manager is available, and the controller is still
                // created with it.
                ViewGroup panel = (ViewGroup) inflateLayout(resourceId, kindCode);

                switch (pageNode.getKindCode())
                {
                    case 9:
                        MultiPageController multiPage = new MultiPageController(pageNode, panel);
                        // Children are built with extra -1, not with this call's extra.
                        multiPage.setChildren(createChildren(pageNode, -1), version);
                        controller = multiPage;
                        break;
                    case 10:
                        controller = new PageDialog(pageNode, panel);
                        break;
                    case 12:
                        // Only NaviPage receives the caller's extra value.
                        controller = new NaviPage(pageNode, panel, extra);
                        break;
                    default:
                    	 controller = new StockPage(pageNode, panel);
                        break;
                }
            }
        }
        return controller;
    }

    /**
     * The array is sized to the item count, and slots for items that are not LinkItems, or whose
     * target is not a PageNode, stay null. The method returns null when the node has no items.
     */
    private BaseController[] createChildren(PageNode pageNode, int extra)
    {
        int childCount = pageNode.getItemCount();
        if (childCount > 0)
        {
            BaseController children[] = new BaseController[childCount];
            for (int i = 0; i < childCount; i++)
            {
                DataField item = pageNode.getItem(i);
                if (item instanceof LinkItem)
                {
                    LinkItem linkItem = (LinkItem) item;
                    children[i] = createPage(linkItem.getTarget(), extra);
                }
            }
            return children;
        }
        return null;
    }

    /**
     * Unlike queryData, this does not follow the node's mode, and a zero resource id still builds
     * a page, with a null panel. Kind 12 gives a NaviPage and any other kind gives a StockPage.
     */
    private BaseController createPage(int target, int extra)
    {
        BaseController page = null;
        PageNode pageNode = getNode(target);
        if (pageNode != null)
        {
            int kindCode = pageNode.getIndex();
            int resourceId = getPageKind(kindCode);
            ViewGroup panel = null;
            if (resourceId != 0)
            {
                panel = (ViewGroup) inflateLayout(resourceId, kindCode);
            }
            if (pageNode.getKindCode() != 12)
            {
                page = new StockPage(pageNode, panel);
            }
            else
            {
                page = new NaviPage(pageNode, panel, extra);
            }
        }
        return page;
    }

    /**
     * Returns null when the id is unknown or names a node that is not a PageNode.
     */
    private PageNode getNode(int requestCode)
    {
        PageNode node = null;
        BaseNode baseNode = dataSource.getNode(requestCode);
        if (baseNode instanceof PageNode)
        {
            node = (PageNode) baseNode;
        }
        return node;
    }

    /**
     * Inflates with a null parent, so the view comes back unattached. A RuntimeException from
     * inflation is rethrown with the home value string, the kind code and the current page id in
     * its message, and the original exception is kept as its cause.
     */
    public View inflateLayout(int resourceId, int kindCode)
    {
        BaseMenuPage uiManager = MiddlewareProxy.getUiManager();
        View view;

        if (uiManager != null)
        {
            LayoutInflater inflater = uiManager.getActivity().getLayoutInflater();
            try
            {
                view = inflater.inflate(resourceId, null);
            }
            catch (RuntimeException e)
            {
                RuntimeException targetException = new RuntimeException(
                        " values-home :" + MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_values_home)
                                + " mapingLayoutId:" + kindCode + "lastpageid:" + MiddlewareProxy.getCurrentPageId());
                targetException.initCause(e);
                throw targetException;
            }

            return view;
        }
        return null;
    }

    private int getPageKind(int kindCode)
    {
        return PageKinds.kindOf(kindCode);
    }
}
