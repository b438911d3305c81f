/*
 * A suspending function over a ModelRequest, with the Kotlin continuation passed explicitly and an
 * Object returned.
 */
package callbacks;

import model.ModelRequest;

import kotlin.coroutines.Continuation;

public interface SuspendBlock {

   Object invoke(ModelRequest request, Continuation continuation);
}
