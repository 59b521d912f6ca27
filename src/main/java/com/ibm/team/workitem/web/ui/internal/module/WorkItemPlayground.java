/*
 * Builds a browser widget that loads a work item by the number typed into a text box, then shows a
 * toolbar and one widget each for the summary, description, comments and type label. The search
 * box starts a load when it loses focus, and pressing Enter makes it lose focus. Each attribute
 * widget asks the shared ItemDirector to initialize the item for its own profile and draws itself
 * when that future succeeds. Item change listeners keep the summary text current after edits. The
 * Save and Revert actions enable and disable themselves from those listeners and from their
 * futures' callbacks.
 */
package com.ibm.team.workitem.web.ui.internal.module;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.SimpleToolbar;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.items.model.EventItem;
import com.ibm.team.rtc.foundation.web.ui.items.model.Future;
import com.ibm.team.rtc.foundation.web.ui.items.model.Handle;
import com.ibm.team.rtc.foundation.web.ui.items.model.IItemListener;
import com.ibm.team.rtc.foundation.web.ui.items.model.Item;
import com.ibm.team.rtc.foundation.web.ui.items.model.ItemDirector;
import com.ibm.team.rtc.foundation.web.ui.items.model.Profile;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;

public class WorkItemPlayground extends _Widget {

  /**
   * Starts disabled, is enabled by any change reported for its attribute's profile, and is
   * disabled again once a save succeeds, so it can only run after such a change.
   */
  static class SaveItemAttributeAction extends AbstractAction {
    private Item fItem;

    private Profile fProfile;

    public SaveItemAttributeAction(Item item, String attribute) {
      fItem = item;
      fProfile = new Profile().attr(attribute);
      setName("Save");
      setCanHandle(false);
      fItem.addListener(fProfile, new IItemListener() {
        public void onChange(Item item, Profile profile, EventItem changes, EventItem replace) {
          setCanHandle(true);
        }
      });
    }

    public String getId() {
      return "item.save";
    }

    public void handle() {
      // Saves only what fProfile names, which is the single attribute given to the constructor.
      Future<Item> future = ItemDirector.getInstance().save(fItem, fProfile);
      future.onSuccess(new Future.ICallback<Item>() {
        public void call(Item item) {
          setCanHandle(false);
        }
      });
    }

    public int getStyle() {
      return 2;
    }
  }

  static class RevertItemAction extends AbstractAction {
    private Item fItem;

    private Profile fProfile;

    public RevertItemAction(Item item, String attribute) {
      fItem = item;
      fProfile = new Profile().attr(attribute);
      setName("Revert");
      setCanHandle(true);
    }

    public String getId() {
      return "item.revert";
    }

    public int getStyle() {
      return 2;
    }

    /**
     * Disabled while the item is re-initialized for the attribute, and enabled again only from the
     * success callback.
     */
    public void handle() {
      setCanHandle(false);
      Future<Item> future = ItemDirector.getInstance().initialize(fItem, fProfile, true);
      future.onSuccess(new Future.ICallback<Item>() {
        public void call(Item item) {
          setCanHandle(true);
        }
      });
    }
  }

  static class ItemAttributeWidget extends _Widget {
    final private ItemDirector fDirector;

    protected final Item fItem;

    final protected String fAttributeId;

    final protected String fNestedProfile;

    private Future<Item> fItemFuture;

    /**
     * Redeclares item and attributeId, which hides the inherited fields; the constructor and the
     * caller both use this class's copies.
     */
    static class ItemAttributeWidgetParameter extends StringAttributeWidget.AttributeWidgetParameter {
      Item item;

      String attributeId;

      String profile;
    }

    public ItemAttributeWidget(ItemAttributeWidgetParameter params) {
      super(params);
      fDirector = ItemDirector.getInstance();
      fAttributeId = params.attributeId;
      fItem = params.item;
      fNestedProfile = params.profile;
    }

    /**
     * The profile nests one level: for attribute "type" with profile "label", it loads the type
     * attribute and, inside that value, its label. The success callback reads the nested Item and
     * then its string.
     */
    public void postCreate() {
      fItemFuture = fDirector.initialize(fItem, new Profile().attr(fAttributeId, new Profile()
          .attr(fNestedProfile)), false);
      fItemFuture.onSuccess(new Future.ICallback<Item>() {
        public void call(Item item) {
          Item attribute = (Item) item.getAttributeValue(fAttributeId);
          String value = (String) attribute.getAttributeValue(fNestedProfile);
          dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().innerHTML(value), domNode);
        }
      });
    }
  }

  /**
   * Shows a "Loading..." placeholder only if initialization takes longer than 50 ms. Once the item
   * arrives, it cancels the timer, clears the node and hands off to onItem, which subclasses
   * override.
   */
  static class StringAttributeWidget extends _Widget {
    static class AttributeWidgetParameter extends _WidgetParameters {
      Item item;

      String attributeId;
    }

    final private ItemDirector fDirector;

    protected final Item fItem;

    final protected String fAttributeId;

    protected HTMLElement fElement;

    protected Future<Item> fItemFuture;

    int fTimerId;

    public StringAttributeWidget(AttributeWidgetParameter params) {
      super(params);
      fDirector = ItemDirector.getInstance();
      fItem = params.item;
      fAttributeId = params.attributeId;
    }

    public void postCreate() {
      fTimerId = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
        public void run() {
          dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().innerHTML("Loading..."), domNode);
        }
      }, 50);
      fItemFuture = fDirector.initialize(fItem, new Profile().attr(fAttributeId), false);
      fItemFuture.onSuccess(new Future.ICallback<Item>() {
        public void call(Item item) {
          BrowserEnvironment.window.clearTimeout(fTimerId);
          // Removes the placeholder in case the timer fired before the item arrived.
          dojo.empty(domNode);
          onItem(item);
        }
      });
    }

    protected void onItem(Item item) {
      // Reads from fItem rather than from the callback's argument.
      String value = (String) fItem.getAttributeValue(fAttributeId);
      fElement = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().innerHTML(value),
          domNode);
      // Every later change to this attribute rewrites the span's text, including edits made by the
      // editable subclass and re-initialization by Revert.
      fItem.addListener(new Profile().attr(fAttributeId), new IItemListener() {
        public void onChange(Item item, Profile profile, EventItem oldValue, EventItem newValue) {
          fElement.innerHTML = (String) newValue.getAttributeValue(fAttributeId);
        }
      });
    }
  }

  /**
   * Clicking the span swaps it for a pre-filled text input, and pressing Enter writes the input to
   * the item and swaps the span back in.
   */
  static class EditableStringAttributeWidget extends StringAttributeWidget {
    HTMLInputElement fInputElement;

    public EditableStringAttributeWidget(AttributeWidgetParameter params) {
      super(params);
    }

    public void postCreate() {
      super.postCreate();
      // The input is created without a parent and enters the DOM only when the span is clicked.
      fInputElement = (HTMLInputElement) dojo.create(HTMLTags.INPUT,
          new HTMLInputElement.HTMLInputElementAttrs().type("text"));
      connect(fInputElement, KeyboardEventType.KEY_PRESS, new IEventHandler<KeyboardEvent>() {
        public void handle(KeyboardEvent event) {
          if (KeyboardEvent.ENTER == event.keyCode) {
            // Writes the typed text to the item before putting the span back; the span's text is
            // then set by the change listener from onItem.
            fItem.setAttributeValue(fAttributeId, fInputElement.value);
            domNode.replaceChild(fElement, fInputElement);
          }
        }
      });
      // Registered after the callback in super.postCreate that creates fElement, which this
      // handler attaches to.
      fItemFuture.onSuccess(new Future.ICallback<Item>() {
        public void call(Item item) {
          connect(fElement, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
              fInputElement.value = (String) fItem.getAttributeValue(fAttributeId);
              // Sizes the input at about 1.5 characters per character of text: a 10-character
              // summary gives String.valueOf(15.0), which is "15.0".
              fInputElement.size = String.valueOf(fInputElement.value.length() * 1.5);
              domNode.replaceChild(fInputElement, fElement);
            }
          });
        }
      });
    }
  }

  /**
   * Overrides onItem to add one div per comment's content; it adds no change listener, so the list
   * is drawn once per load.
   */
  static class CommentsWidget extends StringAttributeWidget {

    static class Comment {
      String content;

      long creationDate;
    }

    public CommentsWidget(AttributeWidgetParameter params) {
      super(params);
    }

    protected void onItem(Item item) {
      Comment[] comments = (Comment[]) item.getAttributeValue(fAttributeId);
      for (int i = 0; i < comments.length; i++) {
        Comment comment = comments[i];
        dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().innerHTML(comment.content), domNode);
      }
    }
  }

  private HTMLInputElement fSearchText;

  private HTMLElement fWorkItemContainer;

  /**
   * Pressing Enter blurs the input, and the blur handler does the loading, so Enter and clicking
   * away both start one load.
   */
  public void postCreate() {
    CSS2Properties.CSS2Attrs inputStyle = new CSS2Properties.CSS2Attrs().width("20em").height("1.7em").fontSize(
        "1.7em");
    fSearchText = (HTMLInputElement) dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs()
        .type("text").style(inputStyle));
    connect(fSearchText, KeyboardEventType.KEY_PRESS, new IEventHandler<KeyboardEvent>() {
      public void handle(KeyboardEvent event) {
        if (KeyboardEvent.ENTER == event.keyCode) {
          fSearchText.blur();
        }
      }
    });
    connect(fSearchText, EventType.BLUR, new IEventHandler<Event>() {
      public void handle(Event event) {
        loadAndDisplayWorkItem();
      }
    });
    domNode.appendChild(fSearchText);
    fWorkItemContainer = (HTMLElement) dojo.create(HTMLTags.DIV, null, domNode);
  }

  private void loadAndDisplayWorkItem() {
    // Stays disabled until the future reports either success or error, and both callbacks
    // re-enable it.
    fSearchText.disabled = true;
    Future<Item> future = loadWorkItemById(fSearchText.value);
    future.onSuccess(new Future.ICallback<Item>() {
      public void call(Item item) {
        // remove disabled
        fSearchText.disabled = false;

        // display item
        SimpleToolbarManager mgr = new SimpleToolbarManager();
        // Each successful load appends a new toolbar and a new set of widgets to the container; no
        // code here removes earlier ones.
        SimpleToolbar toolbar = mgr.createToolbar(fWorkItemContainer);
        dojo.style(toolbar.domNode, new CSS2Properties.CSS2Attrs().display("inlineBlock"));

        {
          StringAttributeWidget.AttributeWidgetParameter params = new StringAttributeWidget.AttributeWidgetParameter();
          params.item = item;
          params.attributeId = "summary";
          _Widget widget = new EditableStringAttributeWidget(params);
          dojo.style(widget.domNode, new CSS2Properties.CSS2Attrs().fontSize("1.7em").paddingTop("0.5em"));
          fWorkItemContainer.appendChild(widget.domNode);
        }

        {
          StringAttributeWidget.AttributeWidgetParameter params = new StringAttributeWidget.AttributeWidgetParameter();
          params.item = item;
          params.attributeId = "description";
          _Widget widget = new StringAttributeWidget(params);
          dojo.style(widget.domNode, new CSS2Properties.CSS2Attrs().fontSize("1em").paddingTop("0.5em"));
          fWorkItemContainer.appendChild(widget.domNode);
        }

        {
          StringAttributeWidget.AttributeWidgetParameter params = new StringAttributeWidget.AttributeWidgetParameter();
          params.item = item;
          params.attributeId = "internalComments";
          _Widget widget = new CommentsWidget(params);
          dojo
              .style(widget.domNode, new CSS2Properties.CSS2Attrs().fontSize("1em").color("#ccc").paddingTop(
                  "0.5em"));
          fWorkItemContainer.appendChild(widget.domNode);
        }

        {
          ItemAttributeWidget.ItemAttributeWidgetParameter params = new ItemAttributeWidget.ItemAttributeWidgetParameter();
          params.item = item;
          params.attributeId = "type";
          params.profile = "label";
          _Widget widget = new ItemAttributeWidget(params);
          dojo.style(widget.domNode, new CSS2Properties.CSS2Attrs().fontSize("1.7em").paddingTop("0.5em"));
          fWorkItemContainer.appendChild(widget.domNode);
        }

        // Both actions work on "summary", the same attribute that the editable widget changes.
        mgr.addAction(new SaveItemAttributeAction(item, "summary"));
        mgr.addAction(new RevertItemAction(item, "summary"));
      }
    });
    future.onError(new Future.ICallback<Object>() {
      public void call(Object item) {
        fSearchText.disabled = false;
        Console.error(item);
      }
    });
  }

  /**
   * Settles the future before returning. The item is looked up without loading any attributes; the
   * widgets load those later. Text that JavaScript's parseInt reads as NaN, such as "abc", gives
   * the error "<not a number>".
   */
  private Future<Item> loadWorkItemById(String value) {
    Future<Item> future = Future.defaultFuture();
    int id = JSNumbers.parseInt(value);
    if (BrowserEnvironment.isNaN(id)) {
      future.error("<not a number>");
      return future;
    }
    // Builds the handle from the raw text rather than the parsed id, so input such as "12abc"
    // passes the NaN check because parseInt gives 12, yet the handle still uses "12abc".
    Handle handle = Handle.itemHandle("com.ibm.team.workitem:WorkItem", value);
    Item item = ItemDirector.getInstance().getItem(handle);
    future.success(item);
    return future;
  }
}
