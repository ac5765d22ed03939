/*
 * Checks the result types. CiPropertyResult and SubscriptionStatusResult treat only result_code
 * 2000 as success. Subscription text maps to a type only when the case matches exactly.
 * ValueHolder equality and hashCode follow the held value, including null.
 */
package com.igaworks.v2.core.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import io.selvedex.sdk.domain.model.SubscriptionStatus;
import io.selvedex.sdk.inappmessage.view.ValueHolder;

import org.junit.Test;

public class ResultTypesTest {

    @Test
    public void successOn2000SubscriptionTypesAndValueEquality() {
        CiPropertyResult ci = new CiPropertyResult();
        ci.result_code = 2000;
        assertTrue(ci.isSuccess());
        ci.result_code = 4001;
        assertFalse(ci.isSuccess());

        SubscriptionStatusResult sub = new SubscriptionStatusResult();
        sub.result_code = 2000;
        assertTrue(sub.isSuccess());
        sub.result_code = 5000;
        assertFalse(sub.isSuccess());
        assertEquals(SubscriptionStatus.Type.SUBSCRIBED, sub.getSubscriptionTypeByValue("Subscribed"));
        assertEquals(SubscriptionStatus.Type.UNSUBSCRIBED, sub.getSubscriptionTypeByValue("Unsubscribed"));
        // Matching is case-sensitive, so lowercase subscribed falls back to UNDEFINED.
        assertEquals(SubscriptionStatus.Type.UNDEFINED, sub.getSubscriptionTypeByValue("subscribed"));

        assertEquals(new ValueHolder("a"), new ValueHolder("a"));
        // Equal holders must also have equal hash codes, or they would misbehave as keys in
        // hash-based collections.
        assertEquals(new ValueHolder("a").hashCode(), new ValueHolder("a").hashCode());
        assertNotEquals(new ValueHolder("a"), new ValueHolder("b"));
        // Two null holders are equal, and a null holder is unequal to a valued one in both
        // directions, so equals must handle null on either side.
        assertEquals(new ValueHolder(null), new ValueHolder(null));
        assertNotEquals(new ValueHolder(null), new ValueHolder("a"));
        assertNotEquals(new ValueHolder("a"), new ValueHolder(null));
    }
}
