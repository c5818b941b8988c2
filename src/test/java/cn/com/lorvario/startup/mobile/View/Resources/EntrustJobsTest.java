/*
 * Drives the app end to end under Robolectric through the cart and checkout jobs, asserting on
 * views, toasts, dialogs and the server log that AppDriver exposes. Every test starts with
 * products(), which signs up a fresh user, sets main and opens the post-entrust screen; the other
 * helpers chain from there: page and product pick an item, add puts it in the cart, cart, row and
 * total read the cart, and submit with submitAgain sends an order. Each helper waits with await or
 * nextScreen before it returns, so the next step always meets a loaded screen. The pay flags on
 * PayTask and WXAPIStandIn are shared static state, set by the payment tests and cleared after
 * each test.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import cn.com.lorvario.startup.AppDriver;
import cn.com.lorvario.startup.AppTestRunner;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Main.MainActivity;

import static cn.com.lorvario.startup.AppDriver.await;
import static cn.com.lorvario.startup.AppDriver.nextScreen;
import static cn.com.lorvario.startup.AppDriver.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs C1-C4: service products by category, a product's page and the cart badge, the cart, and
 * checkout with Alipay and WeChat, from the resources tab's "post entrust".
 */
@RunWith(AppTestRunner.class)
public class EntrustJobsTest {
    /**
     * Static so it keeps counting across every test of the class; products() pre-increments it, so
     * the first phone is "1361" plus "0000001", and no two tests in one run sign up the same
     * number.
     */
    private static int users;
    /**
     * Set only by products(); reopenProducts, lastOrder and the records check read it, so they
     * fail with a null main unless products() ran first in the same test.
     */
    private MainActivity main;

    @After
    public void unpaid() {
        // Runs after every test so that a paid flag left on by one test never lets the next test's
        // first payment succeed.
        PayTask.setPaid(false);
        WXAPIStandIn.setPaid(false);
    }

    @Test
    public void categoriesAreTabsWithTheirProducts() {
        PostEntrustActivity a = products();
        // With an empty cart the badge on the right stays GONE; it appears only once something is
        // added.
        assertEquals(View.GONE, a.getRightText().getVisibility());
        assertEquals("人力服务", text(a, R.id.post_entrust_text1));
        assertEquals("投融资服务", text(a, R.id.post_entrust_text2));
        assertEquals("法律服务", text(a, R.id.post_entrust_text3));
        ListView human = page(a, 0);
        // Only the rows laid out by page() can be read, so the checks use the first child.
        assertEquals(3, human.getCount());
        assertEquals("技术合伙人推荐", text(human.getChildAt(0), R.id.human_title));
        assertEquals("¥1200.0", text(human.getChildAt(0), R.id.human_price));

        // Switching tabs by the header must also move the underline, which the two line checks
        // prove.
        a.findViewById(R.id.post_entrust_legal).performClick();
        ListView legal = page(a, 2);
        assertEquals("合同审核", text(legal.getChildAt(0), R.id.human_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.post_entrust_legal_line).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.post_entrust_human_line).getVisibility());
    }

    @Test
    public void productPageCountsTotalAndAddsToCart() {
        PostEntrustActivity a = products();
        EntrustPostContentActivity c = product(a, 0, 0);
        assertEquals("¥1200.0", text(c, R.id.entrust_price));
        assertEquals("按需推荐三位候选技术合伙人", text(c, R.id.entrust_des));
        ((Spinner) c.findViewById(R.id.entrust_count)).setSelection(2);
        // The spinner index is one less than the count, so index 2 means three items and 1200 × 3
        // gives 3600; this is awaited because the total may be written after setSelection returns.
        await(() -> "¥3600.0".equals(text(c, R.id.entrust_total)));

        c.findViewById(R.id.entrust_put).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        // The badge shows the number of cart entries, so one add gives "1".
        assertEquals(View.VISIBLE, c.getRightText().getVisibility());
        assertEquals("1", c.getRightText().getText().toString());
        // Opening the products screen again checks that the badge is filled from the stored cart
        // and not only on the page that added the item.
        PostEntrustActivity again = reopenProducts();
        await(() -> again.getRightText().getVisibility() == View.VISIBLE);
        assertEquals("1", again.getRightText().getText().toString());

        c.findViewById(R.id.entrust_img).performClick();
        EntrustPostImageActivity image = (EntrustPostImageActivity) nextScreen();
        ImageView picture = (ImageView) image.findViewById(R.id.entrust_post_image_iv);
        // The full-size picture arrives after the screen opens, so the test waits for a drawable
        // instead of asserting at once.
        await(() -> picture.getDrawable() != null);
    }

    @Test
    public void cartGroupsByCategorySelectsAndTotals() {
        PostEntrustActivity a = products();
        add(a, 0, 2, 2);
        add(a, 1, 1, 1);
        EntrustInventoryActivity cart = cart(a);
        // The cart shows one list per category and their order is not fixed, so the two headers
        // are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("人力服务", "投融资服务")),
                new HashSet<>(Arrays.asList(text(cart, R.id.categoryname), text(cart, R.id.categoryname2))));
        // Nothing is selected yet, so the footer total is zero even though both rows have prices.
        assertEquals("$0.0", total(cart));
        View social = row(cart, "员工社保代缴");
        // Two of this item cost 199.0, so its unit price is 99.5.
        assertEquals("$199.0", text(social, R.id.car_total));

        social.findViewById(R.id.car_select).performClick();
        row(cart, "路演报名").findViewById(R.id.car_select).performClick();
        // Only selected rows are summed: 199.0 plus 300.0 for the second row gives 499.0.
        assertEquals("$499.0", total(cart));
        ((Spinner) social.findViewById(R.id.car_count)).setSelection(4);
        // Index 4 means a count of five, and 5 × 99.5 gives 497.5; the footer then becomes 497.5 +
        // 300.0 = 797.5.
        await(() -> "$497.5".equals(text(social, R.id.car_total)));
        assertEquals("$797.5", total(cart));
        social.findViewById(R.id.car_select).performClick();
        // Clicking car_select again deselects the row, so only the 300.0 row is left in the total.
        assertEquals("$300.0", total(cart));
    }

    @Test
    public void editModeDeletesRowAndAnswersWhenItIsGone() {
        PostEntrustActivity a = products();
        add(a, 0, 0, 1);
        add(a, 0, 1, 1);
        EntrustInventoryActivity first = cart(a);
        // Tapping a cart row opens that product's page, and that page's right area opens a second
        // cart screen on top of the first.
        row(first, "技术合伙人推荐").findViewById(R.id.car_item).performClick();
        EntrustPostContentActivity c = (EntrustPostContentActivity) nextScreen();
        await(() -> "技术合伙人推荐".equals(text(c, R.id.entrust_title)));
        c.getRightArea().performClick();
        EntrustInventoryActivity second = (EntrustInventoryActivity) nextScreen();

        ListView list = (ListView) second.findViewById(R.id.entrust_inventory_listview);
        await(() -> list.getChildCount() == 2);
        // The right text toggles edit mode: its label becomes 完成 and the footer with the total is
        // hidden until edit mode is left.
        second.getRightText().performClick();
        assertEquals("完成", second.getRightText().getText().toString());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.layout).getVisibility());
        // In edit mode car_select asks to delete the row rather than select it.
        delete(second, "技术合伙人推荐");
        await(() -> list.getCount() == 1);
        assertEquals("招聘代运营", text(list.getChildAt(0), R.id.car_title));
        second.getRightText().performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.layout).getVisibility());

        // The first cart still shows the row deleted from the second one, so deleting it again is
        // answered with the delete_fail dialog.
        first.getRightText().performClick();
        delete(first, "技术合伙人推荐");
        awaitDialog(R.string.delete_fail);
    }

    @Test
    public void checkoutNeedsSelectionThenPayment() {
        PostEntrustActivity a = products();
        add(a, 0, 0, 1);
        EntrustInventoryActivity cart = cart(a);
        cart.findViewById(R.id.entrust_inventory_send).performClick();
        // With no row selected, sending stops at the no_commodity dialog before asking about
        // payment.
        awaitDialog(R.string.no_commodity);
        row(cart, "技术合伙人推荐").findViewById(R.id.car_select).performClick();
        cart.findViewById(R.id.entrust_inventory_send).performClick();
        // The payment spinner was never set, so the second check fails, and no ORDER line is
        // logged for this user.
        awaitDialog(R.string.no_payment);
        assertEquals(null, lastOrder());
    }

    @Test
    public void alipayUnpaidFailsAndPaidCompletesIntoRecords() {
        PostEntrustActivity a = products();
        add(a, 1, 0, 2);
        // Payment 2 is Alipay; while the flag is unpaid the payment fails, but the order is
        // already on the server.
        EntrustInventoryActivity cart = submit(a, 2);
        awaitDialog(R.string.pay_fail);
        // Kept so the test can show that paying afterwards makes a new order and never marks this
        // one PAID.
        String order = lastOrder();

        PayTask.setPaid(true);
        submitAgain(cart);
        CompleteActivity done = (CompleteActivity) nextScreen();
        assertEquals("支付成功", text(done, R.id.complete_text));
        // A completed payment closes the cart screen.
        assertTrue(cart.isFinishing());
        String paid = lastOrder();
        assertFalse(order.equals(paid));
        assertTrue(AppDriver.server().log().contains("PAID " + paid));
        assertFalse(AppDriver.server().log().contains("PAID " + order));

        main.findViewById(R.id.main_tab_area_3).performClick();
        await(() -> main.findViewById(R.id.personal_entrust_record) != null);
        main.findViewById(R.id.personal_entrust_record).performClick();
        Activity personal = nextScreen();
        RecyclerView records = (RecyclerView) personal.findViewById(R.id.fpe_entrust_recyclerview);
        // The records list fills after the screen opens, so the test waits for its two rows before
        // reading the first.
        await(() -> records.getChildCount() == 2);
        assertEquals("商业计划书辅导", text(records.getChildAt(0), R.id.iec_title_textview));
        assertEquals("3000元", text(records.getChildAt(0), R.id.iec_price_textview));
    }

    @Test
    public void theSubmitDialogClosesOnceTheOrderIsMadeAndAFailedOrderIsTold() {
        PostEntrustActivity a = products();
        add(a, 1, 0, 1);
        EntrustInventoryActivity cart = submit(a, 2);
        awaitDialog(R.string.pay_fail);
        // After the order is made the submit dialog, the one holding submit_order_send, must no
        // longer be showing, even though the payment failed.
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && d.findViewById(R.id.submit_order_send) != null));

        // The check that a failed order is told rests on offline, which wraps the second
        // submission.
        offline(() -> submitAgain(cart));
    }

    @Test
    public void wechatUnpaidFailsAndPaidCompletes() {
        PostEntrustActivity a = products();
        add(a, 2, 1, 1);
        // Payment 1 is WeChat, whose answer comes back through a screen of its own before the
        // result dialog.
        EntrustInventoryActivity cart = submit(a, 1);
        nextScreen(); // WeChat answers at WXPayEntryActivity
        awaitDialog(R.string.pay_fail);

        WXAPIStandIn.setPaid(true);
        submitAgain(cart);
        nextScreen(); // WXPayEntryActivity
        CompleteActivity done = (CompleteActivity) nextScreen();
        assertEquals("支付成功", text(done, R.id.complete_text));
        assertTrue(AppDriver.server().log().contains("PAID " + lastOrder()));
    }

    // ---------------------------------------------------------------- helpers

    /** A new user, logged in, on the resources tab's "post entrust" screen with its tabs loaded. */
    private PostEntrustActivity products() {
        // For example, the fifth call gives "1361" followed by "0000005".
        String phone = String.format("1361%07d", ++users);
        AppDriver.signUp(phone, "pwd123");
        main = AppDriver.logIn(phone, "pwd123");
        main.findViewById(R.id.main_tab_area_1).performClick();
        // The resources tab fills in after the click, so the entry view is awaited before it is
        // tapped.
        await(() -> main.findViewById(R.id.res_post_entrust) != null);
        return reopenProducts();
    }

    private PostEntrustActivity reopenProducts() {
        main.findViewById(R.id.res_post_entrust).performClick();
        PostEntrustActivity a = (PostEntrustActivity) nextScreen();
        // The third category header is filled last of the three checked, so a non-empty one means
        // the categories have loaded.
        await(() -> !text(a, R.id.post_entrust_text3).isEmpty());
        return a;
    }

    /** The product list of a tab, its rows laid out. */
    private static ListView page(PostEntrustActivity a, int tab) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.post_entrust_viewpager);
        pager.setCurrentItem(tab);
        // The list is taken from the fragment that the adapter returns for this tab, so the pager
        // must already have created that fragment's view.
        View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        ListView list = (ListView) v.findViewById(R.id.human_services_list);
        // Waits for rows to be laid out, since getChildAt only reaches rows that are on screen.
        await(() -> list.getChildCount() > 0);
        return list;
    }

    private static EntrustPostContentActivity product(PostEntrustActivity a, int tab, int row) {
        page(a, tab).getChildAt(row).findViewById(R.id.human_item).performClick();
        EntrustPostContentActivity c = (EntrustPostContentActivity) nextScreen();
        await(() -> !text(c, R.id.entrust_title).isEmpty());
        return c;
    }

    private static void add(PostEntrustActivity a, int tab, int row, int count) {
        EntrustPostContentActivity c = product(a, tab, row);
        ((Spinner) c.findViewById(R.id.entrust_count)).setSelection(count - 1);
        // Clearing the last toast first makes the wait below see this add's toast and not one left
        // by an earlier add.
        ShadowToast.reset();
        c.findViewById(R.id.entrust_put).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static EntrustInventoryActivity cart(PostEntrustActivity a) {
        a.getRightArea().performClick();
        EntrustInventoryActivity cart = (EntrustInventoryActivity) nextScreen();
        // Waits until the first list has rows; a cart with only a second-category item would make
        // this wait run out.
        await(() -> ((ListView) cart.findViewById(R.id.entrust_inventory_listview)).getChildCount() > 0);
        return cart;
    }

    /** The cart's row showing a product's title. */
    private static View row(EntrustInventoryActivity cart, String title) {
        // Searches both category lists, reading only the rows laid out, and fails the test with an
        // AssertionError if no row has the title.
        for (int id : new int[]{R.id.entrust_inventory_listview, R.id.entrust_inventory_listview2}) {
            ListView list = (ListView) cart.findViewById(id);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (title.equals(text(list.getChildAt(i), R.id.car_title))) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String total(EntrustInventoryActivity cart) {
        // The total is read from the footer layout, the same view that edit mode hides.
        return text(cart.findViewById(R.id.layout), R.id.car_price);
    }

    private static void delete(EntrustInventoryActivity cart, String title) {
        row(cart, title).findViewById(R.id.car_select).performClick();
        // The latest dialog is the delete prompt; the tests show that its negative button carries
        // out the deletion.
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Selects the cart's only product, picks a payment (1 WeChat, 2 Alipay) and sends the order. */
    private static EntrustInventoryActivity submit(PostEntrustActivity a, int payment) {
        // Takes the first row of the first category list, so the cart must hold one product for
        // the right one to be chosen.
        EntrustInventoryActivity cart = cart(a);
        ((ListView) cart.findViewById(R.id.entrust_inventory_listview)).getChildAt(0)
                .findViewById(R.id.car_select).performClick();
        ((Spinner) cart.findViewById(R.id.entrust_inventory_spinnner)).setSelection(payment);
        submitAgain(cart);
        return cart;
    }

    private static void submitAgain(EntrustInventoryActivity cart) {
        cart.findViewById(R.id.entrust_inventory_send).performClick();
        // The send button opens a submit dialog, and the order is made only when its own
        // submit_order_send is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_order_send).performClick();
    }

    /** The user's last order on the server, from its log. */
    private String lastOrder() {
        // Returns null when this user has no ORDER line, which the checkout test relies on.
        String order = null;
        for (String line : AppDriver.server().log()) {
            // Log lines are split on spaces, with the order id second and the user id third; every
            // match overwrites the last, so the newest order wins, e.g. "ORDER 42 7" for user 7
            // gives "42".
            if (line.startsWith("ORDER ") && line.split(" ")[2].equals(String.valueOf(AppData.getUserID(main)))) {
                order = line.split(" ")[1];
            }
        }
        return order;
    }

    private static void awaitDialog(int message) {
        // Compares the dialog's message view with the resolved string, and checks each step for
        // null because the dialog may not exist yet while the wait polls.
        String want = RuntimeEnvironment.getApplication().getString(message);
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView m = d == null ? null : (TextView) d.findViewById(android.R.id.message);
            return d != null && d.isShowing() && m != null && want.contentEquals(m.getText());
        });
    }

    private static String text(Activity a, int id) {
        // Going through the decor view lets activities and list rows share the one lookup.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
