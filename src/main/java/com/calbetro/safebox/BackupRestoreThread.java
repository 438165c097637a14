/*
 * Rebuilds the whole store from a backup XML document on a worker thread. The caller builds the
 * thread with a Handler, assigns file, then starts it. run wipes the tables, walks the root's
 * Groups and Folders children, and inserts rows as it meets them. For each group that means its
 * items, then each card after that card's values, then the group row itself; folder rows follow
 * wherever the Folders element sits. Last comes the init record built from the root attributes and
 * the Check text, and a single Message tells the Handler how it ended.
 */
package com.calbetro.safebox;

import android.os.Handler;
import android.os.Message;

import com.calbetro.safebox.utils.Card;
import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.safebox.utils.SafeboxFolder;
import com.calbetro.safebox.utils.Template;
import com.calbetro.utils.CryptoAes;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Restores a backup XML file into the database on its own thread, replacing all current content.
 * Results reach the handler as arg1: -2 for a zero version or a failed restore, -1 for success.
 */
final class BackupRestoreThread extends Thread
{
    final SafeboxBackupActivity activity;
    /**
     * The backup document to parse. The constructor leaves it null, so it must be assigned before
     * start; a null file makes parse throw IllegalArgumentException, which lands in the catch
     * below and reports -2.
     */
    File file;
    /**
     * Every result Message is obtained from this Handler, so it is delivered to that Handler's
     * thread rather than run on this one.
     */
    Handler handler;

    BackupRestoreThread(final SafeboxBackupActivity activity, final Handler handler)
    {
        super();
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        // The wipe and every insert below share one transaction. Only setTransactionSuccessful
        // after a full parse commits them; on any other path endTransaction discards the database
        // changes. The stored files are cleared only once the parse is through.
        SafeboxDatabase.getDatabase().beginTransaction();
        // Runs after beginTransaction, so the rollback on a failed or rejected restore also brings
        // back the rows this call deleted.
        SafeboxDatabase.truncate();
        // Starts true; each rejecting or failing branch below sets it false before sending -2, so
        // only a full parse reaches the -1 message at the end.
        boolean restored = true;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try
            {
                // Turns off expansion of external general and parameter entities, so the parse
                // reads only the given file. A parser that lacks these features throws, which is
                // caught and ignored, and the parse then goes ahead with its defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException ignored)
            {
                // the parser does not support these features
            }
            // Builds the whole DOM in memory before anything is inserted. An unreadable file or
            // malformed XML throws here, and the catch reports -2 with the tables still wiped only
            // inside the open transaction.
            Element element = factory.newDocumentBuilder().parse(file).getDocumentElement();
            // The root name match is case-sensitive, unlike the child element names below. Any
            // other root imports nothing, the transaction is not marked successful, and the
            // handler gets -2.
            if (element.getNodeName().equals("Safebox"))
            {
                // Created, Modified and Version must all be present on the root. A missing
                // attribute makes getNamedItem return null and the next call throws
                // NullPointerException, and a non-numeric value such as "abc" throws
                // NumberFormatException; both roll back and report -2.
                long created = Long.valueOf(element.getAttributes().getNamedItem("Created").getNodeValue()).longValue();
                long modified = Long.valueOf(element.getAttributes().getNamedItem("Modified").getNodeValue()).longValue();
                int version = Integer.valueOf(element.getAttributes().getNamedItem("Version").getNodeValue()).intValue();
                // Only zero is rejected. Any other value, negative ones included, is accepted and
                // later written into the init record unchanged.
                if (version != 0)
                {
                    NodeList nodelist = element.getChildNodes();
                    String check = "";
                    // Walks only the root's direct children, in document order. Whitespace text
                    // nodes are named "#text" and match none of the tests, so they are skipped.
                    // Names are compared ignoring case, so "groups" and "GROUPS" both count.
                    for (int k = 0; k < nodelist.getLength(); k++)
                    {
                        Node node = nodelist.item(k);
                        if (node.getNodeName().equalsIgnoreCase("Check"))
                        {
                            // If several Check elements appear, the last one wins. An empty
                            // element such as <Check/> has no first child, so this throws
                            // NullPointerException and the whole restore rolls back.
                            check = node.getFirstChild().getNodeValue();
                        }
                        if (node.getNodeName().equalsIgnoreCase("Groups"))
                        {
                            // A Groups element may hold Group children and other nodes; only Group
                            // elements are read, and each one carries its own template items and
                            // cards nested inside it.
                            NodeList groupNodes = node.getChildNodes();
                            for (int groupIndex = 0; groupIndex < groupNodes.getLength(); groupIndex++)
                            {
                                Node groupNode = groupNodes.item(groupIndex);
                                if (groupNode.getNodeName().equalsIgnoreCase("Group"))
                                {
                                    // All five attributes must exist and parse as numbers. The id
                                    // read here is also passed to every item, card and value row
                                    // inserted for this group.
                                    int groupId = Integer.valueOf(groupNode.getAttributes().getNamedItem("Id").getNodeValue()).intValue();
                                    int groupIconId = Integer.valueOf(groupNode.getAttributes().getNamedItem("IconId").getNodeValue()).intValue();
                                    long groupCreated = Long.valueOf(groupNode.getAttributes().getNamedItem("Created").getNodeValue()).longValue();
                                    long groupModified = Long.valueOf(groupNode.getAttributes().getNamedItem("Modified").getNodeValue()).longValue();
                                    int groupDeleted = Integer.valueOf(groupNode.getAttributes().getNamedItem("Deleted").getNodeValue()).intValue();
                                    NodeList groupChildren = groupNode.getChildNodes();
                                    // These stay empty when the group has no Title or Description
                                    // child. The stored bytes then come from converting the empty
                                    // string.
                                    String groupDescription = "";
                                    String groupTitle = "";
                                    // Items and Cards are inserted as soon as they are met in this
                                    // loop, so they reach the database before the group row
                                    // written after the loop.
                                    for (int childIndex = 0; childIndex < groupChildren.getLength(); childIndex++)
                                    {
                                        Node child = groupChildren.item(childIndex);
                                        String nodeName = child.getNodeName();
                                        if (nodeName.equalsIgnoreCase("Title"))
                                        {
                                            groupTitle = child.getFirstChild().getNodeValue();
                                        }
                                        if (nodeName.equalsIgnoreCase("Description"))
                                        {
                                            groupDescription = child.getFirstChild().getNodeValue();
                                        }
                                        if (nodeName.equalsIgnoreCase("Items"))
                                        {
                                            // Each Item becomes one template item row tied to the
                                            // enclosing group by groupId.
                                            NodeList itemNodes = child.getChildNodes();
                                            for (int itemIndex = 0; itemIndex < itemNodes.getLength(); itemIndex++)
                                            {
                                                Node itemNode = itemNodes.item(itemIndex);
                                                if (itemNode.getNodeName().equalsIgnoreCase("Item"))
                                                {
                                                    // Seven attributes are required per Item; any
                                                    // missing or non-numeric one aborts the restore the
                                                    // same way as for the root.
                                                    int itemId = Integer.valueOf(itemNode.getAttributes().getNamedItem("Id").getNodeValue()).intValue();
                                                    int itemType = Integer.valueOf(itemNode.getAttributes().getNamedItem("Type").getNodeValue()).intValue();
                                                    int itemVisibility = Integer.valueOf(itemNode.getAttributes().getNamedItem("Visibility").getNodeValue()).intValue();
                                                    int itemSequence = Integer.valueOf(itemNode.getAttributes().getNamedItem("Sequence").getNodeValue()).intValue();
                                                    long itemCreated = Long.valueOf(itemNode.getAttributes().getNamedItem("Created").getNodeValue()).longValue();
                                                    long itemModified = Long.valueOf(itemNode.getAttributes().getNamedItem("Modified").getNodeValue()).longValue();
                                                    int itemDeleted = Integer.valueOf(itemNode.getAttributes().getNamedItem("Deleted").getNodeValue()).intValue();
                                                    NodeList itemChildren = itemNode.getChildNodes();
                                                    String itemTitle = "";
                                                    // Only a Title child is read from an Item; other
                                                    // children are ignored, and several Titles leave the
                                                    // last one.
                                                    for (int itemChildIndex = 0; itemChildIndex < itemChildren.getLength(); itemChildIndex++)
                                                    {
                                                        Node itemChild = itemChildren.item(itemChildIndex);
                                                        if (itemChild.getNodeName().equalsIgnoreCase("Title"))
                                                        {
                                                            itemTitle = itemChild.getFirstChild().getNodeValue();
                                                        }
                                                    }
                                                    // Text in the file is encoded; every stored string
                                                    // passes through CryptoAes.hexToBytes first.
                                                    Template.insertItem(itemId, groupId, itemSequence, CryptoAes.hexToBytes(itemTitle), itemType, itemVisibility, itemCreated, itemModified, itemDeleted);
                                                }
                                            }
                                        }
                                        if (nodeName.equalsIgnoreCase("Cards"))
                                        {
                                            NodeList cardNodes = child.getChildNodes();
                                            for (int cardIndex = 0; cardIndex < cardNodes.getLength(); cardIndex++)
                                            {
                                                Node cardNode = cardNodes.item(cardIndex);
                                                if (cardNode.getNodeName().equalsIgnoreCase("Card"))
                                                {
                                                    // FolderId links the card to a folder, while the
                                                    // group comes from the enclosing Group element, not
                                                    // from an attribute.
                                                    int cardId = Integer.valueOf(cardNode.getAttributes().getNamedItem("Id").getNodeValue()).intValue();
                                                    int folderId = Integer.valueOf(cardNode.getAttributes().getNamedItem("FolderId").getNodeValue()).intValue();
                                                    int cardIconId = Integer.valueOf(cardNode.getAttributes().getNamedItem("IconId").getNodeValue()).intValue();
                                                    long cardCreated = Long.valueOf(cardNode.getAttributes().getNamedItem("Created").getNodeValue()).longValue();
                                                    long cardModified = Long.valueOf(cardNode.getAttributes().getNamedItem("Modified").getNodeValue()).longValue();
                                                    int cardDeleted = Integer.valueOf(cardNode.getAttributes().getNamedItem("Deleted").getNodeValue()).intValue();
                                                    String cardTitle = "";
                                                    NodeList cardChildren = cardNode.getChildNodes();
                                                    String cardDescription = "";
                                                    // Title, Description and Values may appear in any
                                                    // order inside a Card; each value row is inserted
                                                    // while this loop runs, before the card row below.
                                                    for (int cardChildIndex = 0; cardChildIndex < cardChildren.getLength(); cardChildIndex++)
                                                    {
                                                        Node cardChild = cardChildren.item(cardChildIndex);
                                                        if (cardChild.getNodeName().equalsIgnoreCase("Title"))
                                                        {
                                                            cardTitle = cardChild.getFirstChild().getNodeValue();
                                                        }
                                                        if (cardChild.getNodeName().equalsIgnoreCase("Description"))
                                                        {
                                                            cardDescription = cardChild.getFirstChild().getNodeValue();
                                                        }
                                                        if (cardChild.getNodeName().equalsIgnoreCase("Values"))
                                                        {
                                                            NodeList valueNodes = cardChild.getChildNodes();
                                                            for (int valueIndex = 0; valueIndex < valueNodes.getLength(); valueIndex++)
                                                            {
                                                                Node valueNode = valueNodes.item(valueIndex);
                                                                if (valueNode.getNodeName().equalsIgnoreCase("Value"))
                                                                {
                                                                    // A Value names the template item it fills through
                                                                    // ItemId and holds its hex text as its first child;
                                                                    // an empty Value element throws
                                                                    // NullPointerException.
                                                                    int valueItemId = Integer.valueOf(valueNode.getAttributes().getNamedItem("ItemId").getNodeValue()).intValue();
                                                                    long valueModified = Long.valueOf(valueNode.getAttributes().getNamedItem("Modified").getNodeValue()).longValue();
                                                                    int valueDeleted = Integer.valueOf(valueNode.getAttributes().getNamedItem("Deleted").getNodeValue()).intValue();
                                                                    // The value row uses the enclosing card's id, so
                                                                    // each value is tied to the card whose element
                                                                    // contains it.
                                                                    Template.insertValue(cardId, valueItemId, CryptoAes.hexToBytes(valueNode.getFirstChild().getNodeValue()), valueModified, valueDeleted);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Inserted after the card's whole child list has
                                                    // been read, so every value of this card is already
                                                    // stored.
                                                    Card.insertCardRow(cardId, folderId, groupId, cardIconId, CryptoAes.hexToBytes(cardTitle), CryptoAes.hexToBytes(cardDescription), cardCreated, cardModified, cardDeleted);
                                                }
                                            }
                                        }
                                    }
                                    // Written once every item, card and value of this group is in,
                                    // using the Title and Description found anywhere among its
                                    // children.
                                    Template.insertGroup(groupId, groupIconId, CryptoAes.hexToBytes(groupTitle), CryptoAes.hexToBytes(groupDescription), groupCreated, groupModified, groupDeleted);
                                }
                            }
                        }
                        // Folders are read independently of Groups and may come before or after
                        // them in the file, since each folder row carries its own ids.
                        if (node.getNodeName().equalsIgnoreCase("Folders"))
                        {
                            NodeList folderNodes = node.getChildNodes();
                            for (int folderIndex = 0; folderIndex < folderNodes.getLength(); folderIndex++)
                            {
                                Node folderNode = folderNodes.item(folderIndex);
                                if (folderNode.getNodeName().equalsIgnoreCase("Folder"))
                                {
                                    // Id, ParentId, IconId, Created, Modified and Deleted are all
                                    // required; ParentId gives the nesting of folders.
                                    int folderId = Integer.valueOf(folderNode.getAttributes().getNamedItem("Id").getNodeValue()).intValue();
                                    int parentId = Integer.valueOf(folderNode.getAttributes().getNamedItem("ParentId").getNodeValue()).intValue();
                                    int folderIconId = Integer.valueOf(folderNode.getAttributes().getNamedItem("IconId").getNodeValue()).intValue();
                                    long folderCreated = Long.valueOf(folderNode.getAttributes().getNamedItem("Created").getNodeValue()).longValue();
                                    long folderModified = Long.valueOf(folderNode.getAttributes().getNamedItem("Modified").getNodeValue()).longValue();
                                    int folderDeleted = Integer.valueOf(folderNode.getAttributes().getNamedItem("Deleted").getNodeValue()).intValue();
                                    String folderTitle = "";
                                    String folderDescription = "";
                                    NodeList folderChildren = folderNode.getChildNodes();
                                    for (int folderChildIndex = 0; folderChildIndex < folderChildren.getLength(); folderChildIndex++)
                                    {
                                        Node folderChild = folderChildren.item(folderChildIndex);
                                        String nodeName = folderChild.getNodeName();
                                        if (nodeName.equalsIgnoreCase("Title"))
                                        {
                                            folderTitle = folderChild.getFirstChild().getNodeValue();
                                        }
                                        if (nodeName.equalsIgnoreCase("Description"))
                                        {
                                            folderDescription = folderChild.getFirstChild().getNodeValue();
                                        }
                                    }
                                    SafeboxFolder.insertFolder(folderId, parentId, folderIconId, -1, CryptoAes.hexToBytes(folderTitle), CryptoAes.hexToBytes(folderDescription), folderCreated, folderModified, folderDeleted);
                                }
                            }
                        }
                    }
                    // Placed after the child loop, so a Check element is picked up wherever it
                    // sits among the root's children. The root's version, created and modified
                    // values go into this record.
                    SafeboxDatabase.insertInitRecord(CryptoAes.hexToBytes(check), version, created, modified);
                    SafeboxDatabase.clearFiles();
                    SafeboxDatabase.getDatabase().setTransactionSuccessful();
                    restored = true;
                } else
                {
                    restored = false;
                    // Zero-version branch: reports -2 and leaves the transaction unmarked, so
                    // endTransaction discards the wipe.
                    Message message = handler.obtainMessage();
                    message.arg1 = -2;
                    handler.sendMessage(message);
                    Logger.logIfEnabled("SafeboxBackupActivity.backupStructure() Incorrent backup DB version " + version);
                }
            } else
            {
                // Reached when the root is not named Safebox; nothing is inserted and the wipe is
                // undone at endTransaction.
                restored = false;
                Message message = handler.obtainMessage();
                message.arg1 = -2;
                handler.sendMessage(message);
            }
        }
        catch (Exception exception)
        {
            // Any failure ends here without the success mark, so endTransaction rolls the database
            // back, and the handler gets -2.
            exception.printStackTrace();
            // Sends -2 from here, so the final check below does not send a second message.
            restored = false;
            Message message = handler.obtainMessage();
            message.arg1 = -2;
            handler.sendMessage(message);
        }
        // Commits only if setTransactionSuccessful ran; otherwise every change since
        // beginTransaction, the truncate included, is rolled back.
        SafeboxDatabase.getDatabase().endTransaction();
        // Skipped after a zero version, another root or a failure, which already sent -2.
        if (restored)
        {
            // Sent only after endTransaction has committed, so a receiver reacting to -1 reads the
            // restored data.
            Message message = handler.obtainMessage();
            message.arg1 = -1;
            handler.sendMessage(message);
        }
    }
}
