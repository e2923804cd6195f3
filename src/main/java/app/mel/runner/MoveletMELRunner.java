/*
 * Connects MEL script procedures to one question screen. Most setters build the key for an answer
 * from its answer id and client key, look the answer up, check the argument, write a field on the
 * answer or the screen, and call markAnswerChanged. A bad value or a missing answer is mostly
 * reported through errorHandler, and the script carries on; exceptions from the lookup or the
 * screen are wrapped in MelException and rethrown. Some setters read executionState: several work
 * only in onEnterAssignment or only outside event handling, and others also raise a pendingChanges
 * flag while an event is being handled. Session values, timers and listeners live on the shared
 * MelContext, and the request, restore and backup settings live on the Project. showModalDialog
 * blocks until the dialog closes, then hands the collected values to the onDialogClose script.
 */
package app.mel.runner;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.o_2;

import com.movilitas.zenlaro.client.android.planon.mobile.production.app.R;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

import answer.Answer;
import answer.AnswerEntry;
import answer.EncodedTextTable;
import codec.ValueCodec;
import colors.ColorUtils;
import convert.ValueConverter;
import core.AppContext;
import dialogs.ModalDialogResult;
import errors.MelException;
import events.ExternalEvent;
import execution.MelContext;
import inputs.CheckableInput;
import inputs.ItemSelector;
import inputs.RangeInput;
import inputs.ValueInput;
import modal.ModalDialogSpec;
import model.AnswerTemplate;
import model.ProcedureRecord;
import model.QuestionInfo;
import model.ScriptRule;
import project.Project;
import question.QuestionScreen;
import radio.RadioGroupView;
import reporting.ErrorHandler;
import rows.AnswerRow;
import rules.KeyUtils;
import scope.Scope;
import screens.ScreenContainer;
import sizing.RelativeSizeRules;
import style.StyleProvider;
import style.StyleValidator;
import table.TableScreen;
import tableui.TableChanges;
import text.DataUtils;
import types.QuestionTypes;
import ui.RefreshableView;
import ui.ScreenManager;
import ui.ScreenView;
import ui.ShowDialogTask;
import values.DialogAnswerValue;
import values.Suggestion;

/**
 * Binds MelRunnerBase to one QuestionScreen and its MelContext. The superclass receives the
 * project, the holder's script context and the holder's scope, and getScreenOptions later returns
 * that same scope.
 */
public class MoveletMELRunner extends MelRunnerBase {

   /**
    * The screen that almost every procedure acts on. Its answers, oldAnswers, executionState and
    * pendingChanges are read and written directly here.
    */
   public final QuestionScreen question;
   /**
    * Per-movelet context shared with the screen. It holds loadedValues, storedValues, listeners,
    * the reload range, keySeed and cipher, and getMovelet().id tags most MelExceptions built in
    * this class.
    */
   public final MelContext answerHolder;
   /**
    * Static description of the question: answer templates, rules, and the onEnter and
    * onDialogClose scripts. Its toString is appended to many error texts.
    */
   public final QuestionInfo questionInfo;
   /**
    * Source of the entries decryptText reads. The field is not final, so it can be replaced after
    * construction.
    */
   public EncodedTextTable keyTable;

   /**
    * prepareScriptContext runs inside the super call, so the holder has a script context before
    * MelRunnerBase receives it. After super returns, errorHandler is set from the project's
    * handler.
    */
   public MoveletMELRunner(Project project, MelContext answerHolder, QuestionScreen question, QuestionInfo questionInfo, EncodedTextTable keyTable) {
      super(project, prepareScriptContext(answerHolder), answerHolder.scope);
      this.question = question;
      this.errorHandler = project.errorHandler;
      this.answerHolder = answerHolder;
      this.keyTable = keyTable;
      this.questionInfo = questionInfo;
   }

   // Creates the holder's script context on first use; runs before the superclass constructor.
   private static MelScriptContext prepareScriptContext(MelContext answerHolder) {
      // A null holder fails here with NullPointerException, before any script context is created.
      Objects.requireNonNull(answerHolder);
      try {
         // An existing context is reused, so several runners built on the same holder share one
         // MelScriptContext.
         if(answerHolder.scriptContext == null) {
            answerHolder.scriptContext = new MelScriptContext(answerHolder.project, answerHolder.ownerRecord, true);
         }
      } catch (Exception e) {
         // Any failure while creating the context is wrapped with the holder id and rethrown, so
         // no runner is constructed without a context.
         throw new MelException((short)263, answerHolder.ownerRecord, e, (byte)3, new Integer(answerHolder.id));
      }
      return answerHolder.scriptContext;
   }

   /**
    * True when DataUtils does not report the array as empty. It guards the onEnter script, rule
    * conditions and the onDialogClose script before they are run.
    */
   public static boolean hasData(byte[] bytes) {
      return DataUtils.isEmpty(bytes) == false;
   }

   /**
    * Looks the answer up by its combined key. A missing answer is ignored: no flag is set and
    * nothing is reported.
    */
   @Override
   public void setAnswerFlag(short answerId, String clientKey, byte icon) {
      QuestionScreen screen = this.question;
      String key = AnswerEntry.buildKey(answerId, clientKey);
      Answer answerFound = screen.answers.findByKey(key);
      if(answerFound != null) {
         // An answer that belongs to a group (groupId other than -1) and has constraint 33 is also
         // set expanded before the flag is applied.
         if(answerFound.groupId != -1 && answerFound.constraint == 33) {
            answerFound.setExpanded(true);
         }

         // clearAnswerFlag and clearAnswerFlags reset only flagged and leave flagIcon as it is, so
         // the next setAnswerFlag overwrites the icon.
         answerFound.flagIcon = icon;
         answerFound.flagged = true;
         screen.markAnswerChanged(answerFound);
      }

   }

   /**
    * All three failure cases (bad value, forbidden change, missing answer) fill the single
    * errorMessage. They share the one report at the end, so the caller's script is never
    * interrupted.
    */
   @Override
   public void setHorGroupId(short answerId, String clientKey, byte horizontalGroupId) {
      String errorMessage = null;
      QuestionScreen screen = this.question;
      Answer answerFound = screen.answers.find(answerId, clientKey);
      if(answerFound != null) {
         // The range is -1 to 127. A byte cannot exceed 127, so in practice only values from -128
         // to -2 fail this test.
         boolean isValidHorGroupId = horizontalGroupId >= -1 && horizontalGroupId <= 127;
         if(!isValidHorGroupId) {
            errorMessage = new String("Invalid horGroupId.");
         } else {
            byte currentHorGroupId = answerFound.horGroupId;
            // An answer still at -1 can take any group. Moving it between groups, for example from
            // 2 to 3, is allowed only during onEnterAssignment. Passing the value it already has
            // does not count as a change.
            boolean isChange = currentHorGroupId != -1 && currentHorGroupId != horizontalGroupId;
            if(isChange && !screen.executionState.isOnEnterAssignment()) {
               errorMessage = new String("The horGroupId can only be changed in the MEL onEnterAssignment (currentValue=" + currentHorGroupId + ", providedValue=" + horizontalGroupId + ").");
            } else {
               answerFound.horGroupId = horizontalGroupId;
            }
         }
      } else {
         errorMessage = new String("Could not find answer with given answerId & clientKey.");
      }

      // Reported, not thrown, so a bad call leaves the answer untouched and the script continues.
      if(!DataUtils.isBlank(errorMessage)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)466, "Failure on setHorGroupId(answerId=" + answerId + ", clientKey=" + clientKey + ", horGroupId=" + horizontalGroupId + "): " + errorMessage, (byte)2, moveletId));
      }

   }

   /**
    * Forwards the combined key to the screen only while it is rendered. Otherwise the call does
    * nothing.
    */
   @Override
   public void refreshAnswer(short answerId, String clientKey) {
      if(this.question.isRendered()) {
         this.question.refreshAnswer(AnswerEntry.buildKey(answerId, clientKey));
      }

   }

   /**
    * Each non-null attribute is checked and applied on its own, so valid attributes are stored
    * even when others fail. Null arguments are skipped. All messages are joined into one report
    * after the answer is marked changed.
    */
   @Override
   public void setHorGroupItemAttributes(short answerId, String clientKey, Byte pos, Byte width, Byte alignment, Byte fillViewport) {
      boolean requiresUpdate = false;
      QuestionScreen screen = this.question;
      Answer answerFound = screen.answers.find(answerId, clientKey);
      String[] errorMessages;
      if(answerFound != null) {
         Vector messages = new Vector();
         if(pos != null) {
            // Accepts 1 through 15. A value of 16 fails the less-than-16 test and is reported.
            boolean isValidPos = pos.byteValue() < 16 && pos.byteValue() >= 1;
            if(isValidPos) {
               answerFound.horGroupItemPos = pos;
               requiresUpdate = true;
            } else {
               messages.addElement(new String("Failure on attribute horGroupItemPos= " + pos.byteValue() + ". Only HorGroupItemPos values between 1 and 16 are allowed"));
            }
         }

         if(width != null) {
            // Widths of -2 and above pass this check. Only -3 and lower are rejected here.
            if(width.byteValue() < -2) {
               messages.addElement(new String("Failure on attribute horGroupItemWidth= " + width.byteValue() + ". Only horGroupItemWidth values >= -1 are allowed"));
            } else {
               // Sign rules depend on the constraint: 18 and 22 reject negative widths, and 23 and
               // 24 reject positive widths. Zero is neither negative nor positive, so a width of 0
               // is stored for any constraint. For example, width -1 on constraint 18 is reported,
               // and on constraint 23 it is stored.
               byte answerConstraint = answerFound.constraint;
               boolean isNegative = width.byteValue() < 0;
               boolean isPositive = width.byteValue() > 0;
               if(isNegative && (answerConstraint == 18 || answerConstraint == 22)) {
                  messages.addElement(new String("Failure on attribute horGroupItemWidth= " + width.byteValue() + " .A horizontal group answer with contraint=" + answerFound.constraint + " only supports positive values for the attribute horGroupItemWidth."));
               } else if(isPositive && (answerConstraint == 23 || answerConstraint == 24)) {
                  messages.addElement(new String("Failure on attribute horGroupItemWidth= " + width.byteValue() + " .A horizontal group answer with contraint=" + answerFound.constraint + " only supports one of the allowed negative values (-1 or -2) for the attribute horGroupItemWidth."));
               } else {
                  answerFound.horGroupItemWidth = width;
                  requiresUpdate = true;
               }
            }
         }

         if(alignment != null) {
            boolean isAlignmentValid = StyleValidator.isValidAlignment(alignment);
            if(isAlignmentValid) {
               answerFound.horGroupItemAlignment = alignment;
               requiresUpdate = true;
            } else {
               messages.addElement(new String("Failure on attribute horGroupItemAlignment= " + alignment.byteValue() + ". Only values between 0 and 2 are allowed."));
            }
         }

         // STRETCHITEM is only supported for some answer constraints
         if (fillViewport != null) {
            byte answerConstraint = answerFound.constraint;
            byte fillValue = fillViewport;
            // Values 0 to 2 pass the range test. For example, 2 on a constraint-5 answer is stored
            // unless KeyUtils.isStretchUnsupported rejects that style and constraint.
            boolean isValidFillViewportValue = fillValue >= 0 && fillValue <= 2;

            if(!isValidFillViewportValue) {
               messages.addElement(new String("Failure on attribute horGroupItemFillViewport= " + fillViewport.byteValue() + ". Only values between 0 and 2 are allowed."));
            } else {
               boolean answerConstraintSupportsStretchingItem;
               // The constraint and style checks run for every accepted value from 0 to 2, not
               // only for one value.
               switch(answerConstraint) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 13:
                  case 14:
                  case 15:
                  case 16:
                  case 17:
                  case 18:
                  case 21:
                  case 25:
                  case 26:
                  case 27:
                  case 28:
                  case 29:
                  case 35:
                  case 36:
                  case 38:
                     answerConstraintSupportsStretchingItem = true;
                     break;
                  default:
                     answerConstraintSupportsStretchingItem = false;
               }

               if(answerConstraintSupportsStretchingItem && !KeyUtils.isStretchUnsupported(answerFound.style, answerConstraint)) {
                  answerFound.horGroupItemFillViewport = fillViewport;
                  requiresUpdate = true;
               } else {
                  messages.addElement(new String("Failure on attribute horGroupItemFillViewport= " + fillViewport.byteValue() + ". A horizontal group answer with contraint=" + answerFound.constraint + " does not support the attribute value horGroupItemFillViewport with value STRETCHITEM."));
               }
            }
         }

         // One markAnswerChanged covers every attribute applied in this call, and it happens even
         // when some other attribute failed.
         if(requiresUpdate) {
            screen.markAnswerChanged(answerFound);
         }

         errorMessages = DataUtils.toStringArray(messages);
      } else {
         // With no matching answer the message array stays empty, so this method reports nothing
         // for an unknown answer.
         errorMessages = new String[0];
      }

      if(errorMessages.length > 0) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         // Messages are joined with " | " and no separator after the last one. For example, two
         // messages m1 and m2 give "m1 | m2".
         StringBuffer joined = new StringBuffer();

         for(int index = 0; index < errorMessages.length; ++index) {
            joined.append(errorMessages[index]);
            if(index != errorMessages.length - 1) {
               joined.append(" | ");
            }
         }

         this.errorHandler.reportException(new MelException((short)465, "Failure on setHorGroupItemAttributes(answerId=" + answerId + ", clientKey=" + clientKey + ", horGroupItemPos=" + pos + ", horGroupItemWidth=" + width + ", horGroupItemAlignment=" + alignment + ", horGroupItemFillViewport=" + fillViewport + "): " + joined.toString(), (byte)2, moveletId));
      }

   }

   /**
    * Passed to the screen unchanged; nothing is checked or reported here.
    */
   @Override
   public void setAnswerOption(short answerId, String clientKey, byte opts) {
      this.question.setAnswerOption(answerId, clientKey, opts);
   }

   /**
    * Outside onEnterAssignment the call is ignored, and no error is reported.
    */
   @Override
   public void setViewportSize(byte width, byte height) {
      if(this.question.executionState.isOnEnterAssignment()) {
         this.question.setViewportSize(width, height);
      }

   }

   /**
    * showDialog and hideDialog both go through setDialogActive, which has an effect only during
    * event handling.
    */
   @Override
   public void hideDialog() {
      this.setDialogActive(false);
   }

   @Override
   public void setAnswerSpan(short answerId, String clientKey, byte columnSpan) {
      this.question.setAnswerSpan(answerId, clientKey, columnSpan);
   }

   /**
    * An invalid style is reported and the script continues. Any exception inside the try,
    * including one thrown while reporting, is wrapped and rethrown instead.
    */
   @Override
   public void setIconButtonStyle(byte style) {
      try {
         if(StyleValidator.isValidIconButtonStyle(style)) {
            QuestionScreen screen = this.question;
            Objects.requireNonNull(screen);
            screen.iconButtonStyle = new Byte(style);
         } else {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)458, "setIconButtonStyle(questionNum" + this.questionInfo.number + ") failed. Invalid iconButtonStyle value.", (byte)2, moveletId));
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)458, "setIconButtonStyle(questionNum" + this.questionInfo.number + ") failed.", e, (byte)3, moveletId);
      }
   }

   /**
    * Calling outside event handling, or with a blank source id, throws. The calling script stops
    * instead of receiving a report.
    */
   @Override
   public void triggerExternalEvent(String sourceId, Object value) {
      if(!this.question.executionState.isInEventHandling()) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)399, "QuestionNum: " + this.questionInfo.number + ", QuestionTitle: " + this.questionInfo.title + ": triggerExternalEvent can only be called within onScreenValueChange or onExternalEvent expressions", (byte)3, moveletId);
      } else if(DataUtils.isBlank(sourceId)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)399, "QuestionNum: " + this.questionInfo.number + ", QuestionTitle: " + this.questionInfo.title + ": triggerExternalEvent must be called with an evtSrc identier String not empty and != null", (byte)2, moveletId);
      } else {
         ScreenContainer container = this.question.container;
         // A screen without a container delivers nothing and reports nothing.
         if(container != null) {
            // A new event object is created on each call, so being consumed in one delivery does
            // not carry over to the next trigger.
            ExternalEvent event = new ExternalEvent(sourceId, value);
            int length = container.questions.length;
            // Deliver until consumed, skipping screens busy with a value change
            for(int index = 0; index < length; index++) {
               // The loop still visits every index after consumption and only stops calling
               // handlers. For example, with three screens where the second consumes the event,
               // the third is not called.
               if(!event.consumed && !container.questions[index].executionState.isInScreenValueChange()) {
                  container.questions[index].handleExternalEvent(event);
               }
            }
         }

      }
   }

   @Override
   public void setAnswerWeight(short answerId, String clientKey, float value) {
      this.question.setAnswerWeight(answerId, clientKey, value);
   }

   /**
    * Two stages: a range check for 0 to 7, then a support check against the screen's question type
    * and the answer's constraint. Both failures are reported under the same code, and the script
    * continues.
    */
   @Override
   public void setInputFieldAction(short answerId, String clientKey, byte inputFieldAction) {
      boolean valueIsSupported;
      if(inputFieldAction >= 0 && inputFieldAction <= 7) {
         valueIsSupported = true;
      } else {
         valueIsSupported = false;
      }

      Integer moveletId;
      if(!valueIsSupported) {
         moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)479, "setInputFieldAction(answerId=" + answerId + ", clientKey=" + clientKey + ", inputFieldAction=" + inputFieldAction + ") failed. Invalid value for inputFieldAction. " + this.questionInfo, null, (byte)2, moveletId));
      } else {
         String errorMessage = null;
         QuestionScreen screen = this.question;
         Answer answerFound = screen.answers.find(answerId, clientKey);
         if(answerFound != null) {
            byte questionType = screen.questionType;
            byte ansConstraint = answerFound.constraint;
            // True for every value from 0 to 7 except 5.
            boolean isAllowedExceptFive = inputFieldAction == 0 || inputFieldAction == 1 || inputFieldAction == 2 || inputFieldAction == 3 || inputFieldAction == 4 || inputFieldAction == 6 || inputFieldAction == 7;
            // Question type 3 accepts any value but 5 whatever the constraint. With 5 it falls
            // through to the constraint switch below, where constraints 1, 3 and 4 still allow it.
            if(questionType == 3 && isAllowedExceptFive) {
               valueIsSupported = true;
            } else if(questionType == 3 || questionType == 5 || questionType == 9 || questionType == 36) {
               // Constraints 1, 3 and 4 allow all of 0 to 7. Constraints 0, 2, 5 and 17 allow all
               // but 5. Constraint 7 allows 0 to 4 and 7. Any other constraint is rejected. For
               // example, type 5 with constraint 7 and action 6 is reported.
               switch(ansConstraint) {
                  case 1:
                  case 3:
                  case 4:
                     valueIsSupported = inputFieldAction == 0 || inputFieldAction == 1 || inputFieldAction == 2 || inputFieldAction == 3 || inputFieldAction == 4 || inputFieldAction == 5 || inputFieldAction == 6 || inputFieldAction == 7;
                     break;
                  case 0:
                  case 2:
                  case 5:
                  case 17:
                     valueIsSupported = isAllowedExceptFive;
                     break;
                  case 7:
                     valueIsSupported = inputFieldAction == 0 || inputFieldAction == 1 || inputFieldAction == 2 || inputFieldAction == 3 || inputFieldAction == 4 || inputFieldAction == 7;
                     break;
                  default:
                     valueIsSupported = false;
               }
            } else {
               // Question types other than 3, 5, 9 and 36 support no input field action.
               valueIsSupported = false;
            }

            if(valueIsSupported) {
               // The value reaches the answer only after both the range check and the support
               // check pass.
               answerFound.inputFieldAction = inputFieldAction;
               screen.markAnswerChanged(answerFound);
            } else {
               errorMessage = "setInputFieldAction(answerId=" + answerId + ", clientKey=" + clientKey + ", inputFieldAction=" + inputFieldAction + ") failed. The provided inputFieldAction value is not supported in questionType=" + screen.questionType + " and constraint" + answerFound.constraint + ".";
            }
         } else {
            errorMessage = "setInputFieldAction(answerId=" + answerId + ", clientKey=" + clientKey + ", inputFieldAction=" + inputFieldAction + ") failed. Question does not contain an answer with given answerId and clientKey. ";
         }

         if(!DataUtils.isBlank(errorMessage)) {
            moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)479, errorMessage + " " + this.questionInfo.toString(), null, (byte)2, moveletId));
         }

      }
   }

   /**
    * Valid types are 0 to 4. Anything else is reported, and the screen is left unchanged.
    */
   @Override
   public void triggerNotificationSound(byte soundEffect) {
      boolean isValidType;
      if(soundEffect >= 0 && soundEffect <= 4) {
         isValidType = true;
      } else {
         isValidType = false;
      }

      if(isValidType) {
         QuestionScreen screen = this.question;
         // The type is written to notificationSound on each valid call. During event handling it
         // is also copied into pendingChanges.sound.
         screen.notificationSound.type = soundEffect;
         if (screen.executionState.isInEventHandling()) {
            screen.pendingChanges.sound.type = soundEffect;
         }

      } else {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         MelException failure = new MelException((short)437, "triggerNotificationSound(type=" + soundEffect + "): The given type is not supported.", (byte)2, moveletId);
         this.errorHandler.reportException(failure);
      }
   }

   /**
    * The hex color and a bgStyle of 0 or 1 must both be valid before the answer is looked up. An
    * invalid pair falls through to the shared report after the outer if.
    */
   @Override
   public void setAnswerBackground(short answerId, String clientKey, String bgColor, byte bgStyle) {
      try {
         if(ColorUtils.isValidHexColor(bgColor)) {
            boolean found = false;
            if (bgStyle >= 0 && bgStyle <= 1) {
               QuestionScreen screen = this.question;
               // The color is parsed before the lookup, so a parse failure is caught below and
               // rethrown even when the answer does not exist.
               Integer color = this.parseColor(bgColor);
               Answer answerFound = screen.answers.find(answerId, clientKey);
               if(answerFound != null) {
                  answerFound.bgColor = color;
                  answerFound.bgStyle = bgStyle;
                  screen.markAnswerChanged(answerFound);
                  found = true;
               }

               if(!found) {
                  Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
                  this.errorHandler.reportException(new MelException((short)456, "setAnswerBgColor(answerId=" + answerId + ", clientKey=" + clientKey + ", bgColor=" + bgColor + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId));
               }

               // Returning here keeps the invalid-value report below for calls that failed the
               // color or style check.
               return;
            }
         }

         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)456, "setAnswerBackground(answerId=" + answerId + ", clientKey=" + clientKey + ", bgColor=" + ", bgStyle=" + bgStyle + ") failed. Invalid bgColor/bgStyle value.", (byte)2, moveletId));
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)456, "setAnswerBackground(answerId=" + answerId + ", clientKey=" + clientKey + ", bgColor=" + bgColor + ", bgStyle=" + bgStyle + ") failed.", e, (byte)3, moveletId);
      }
   }

   /**
    * Passes only top and right to the screen. setAnswerMargin sends the same two values and adds
    * bottom and left through setAnswerPaddingValues.
    */
   @Override
   public void setAnswerInsets(short answerId, String clientKey, byte top, byte right) {
      this.question.setAnswerInsets(AnswerEntry.buildKey(answerId, clientKey), top, right);
   }

   @Override
   public void showDialog() {
      this.setDialogActive(true);
   }

   @Override
   public void setAnswerPosition(short answerId, String clientKey, byte dialogPosition) {
      this.question.setAnswerPosition(answerId, clientKey, dialogPosition);
   }

   /**
    * Same shape as the other color setters: an invalid hex string and a missing answer are
    * reported. Only exceptions, including a failure while parsing the color, are wrapped and
    * rethrown.
    */
   @Override
   public void setLabelFontColor(short answerId, String clientKey, String color) {
      try {
         if(ColorUtils.isValidHexColor(color)) {
            QuestionScreen screen = this.question;
            Integer fontColor = this.parseColor(color);
            Answer answerFound = screen.answers.find(answerId, clientKey);
            boolean found;
            if(answerFound == null) {
               found = false;
            } else {
               answerFound.labelFontColor = fontColor;
               screen.markAnswerChanged(answerFound);
               found = true;
            }

            if(!found) {
               Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
               this.errorHandler.reportException(new MelException((short)445, "setLabelFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + color + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId));
            }
         } else {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)445, "setLabelFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + color + ") failed. Invalid fontColor value.", (byte)2, moveletId));
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)445, "setLabelFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + color + ") failed.", e, (byte)3, moveletId);
      }
   }

   /**
    * Passes -1 as both arguments of setSelection on the shared MelContext, not on the screen.
    */
   @Override
   public void resetSelection() {
      this.answerHolder.setSelection(-1, -1);
   }

   /**
    * Reads from loadedValues, not from storedValues where putSessionValue writes. The found record
    * is bound to the movelet key, given a scope built from it, and its bytes are decoded with that
    * scope. A null key, an unknown key or a null scope returns null, and the null scope is also
    * reported.
    */
   @Override
   public Object getSessionValue(String key) {
      MelContext holder = this.answerHolder;
      Objects.requireNonNull(holder);
      Object value = null;
      if(key != null) {
         try {
            ProcedureRecord record = (ProcedureRecord)holder.loadedValues.get(key);
            if(record != null) {
               // Binding happens before createScope, which receives the bound record.
               record.bind(holder.moveletKey);
               Scope scope = Project.createScope(record, null, holder.project.scopeConfig);
               if(scope == null) {
                  holder.project.errorHandler.reportException(new MelException((short)302, record, (byte)3, new Integer(holder.id)));
               } else {
                  value = ValueCodec.decode(record.value, scope, ProcedureRecord.CODEC, record.type);
               }
            }
         } catch (Exception e) {
            // Any failure, including a decoding error, is rethrown with the key and the holder id.
            throw new MelException((short)301, key, e, (byte)3, new Integer(holder.id));
         }
      }

      return value;
   }

   /**
    * Gets the client key from the entry findById returns, then writes through the screen. A
    * missing id and a false return from the screen give the same report text.
    */
   @Override
   public void setAnswerData(short answerId, byte[] data) {
      try {
         AnswerEntry ansFound = this.question.answers.findById(answerId);
         Integer moveletId;
         if(ansFound == null) {
            moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)401, "setAnswerData(answerId=" + answerId + ", data=" + DataUtils.toDisplayString(data) + ") failed. Question does not contain an answer with given answerId. " + this.questionInfo.toString(), null, (byte)2, moveletId));
         } else if(!this.question.setAnswerData(answerId, ansFound.clientKey, data)) {
            moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)401, "setAnswerData(answerId=" + answerId + ", data=" + DataUtils.toDisplayString(data) + ") failed. Question does not contain an answer with given answerId. " + this.questionInfo.toString(), null, (byte)2, moveletId));
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)401, "setAnswerData(answerId=" + answerId + ", data=" + DataUtils.toDisplayString(data) + ") failed. Question does not contain an answer with given answerId. " + this.questionInfo, e, (byte)3, moveletId);
      }
   }

   /**
    * The alignment is checked before the lookup, so an invalid value is reported even for an
    * answer that does not exist.
    */
   @Override
   public void setLabelVerticalAlignment(short answerId, String clientKey, byte verticalAlignment) {
      if(!StyleValidator.isValidVerticalAlignment(verticalAlignment)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         MelException failure = new MelException((short)476, "setLabelVerticalAlignment(answerId=" + answerId + ", clientKey=" + clientKey + ", vAlign=" + verticalAlignment + ") failed. Invalid value for parameter verticalAlignment. " + this.questionInfo, null, (byte)2, moveletId);
         this.errorHandler.reportException(failure);
      } else {
         QuestionScreen screen = this.question;
         boolean found = false;
         Answer answerFound = screen.answers.find(answerId, clientKey);
         if(answerFound != null) {
            answerFound.labelVerticalAlignment = verticalAlignment;
            screen.markAnswerChanged(answerFound);
            found = true;
         }

         if(!found) {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)476, "setLabelVerticalAlignment(answerId=" + answerId + ", clientKey=" + clientKey + ", vAlign=" + verticalAlignment + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo, null, (byte)2, moveletId));
         }
      }

   }

   /**
    * Clears all cached loaded values and asks for a reload starting at index, storing -1 as
    * reloadTo where resetTableRange stores its end index. getSessionValue finds nothing for the
    * cleared keys afterwards.
    */
   @Override
   public void resetTableState(int index) {
      MelContext holder = this.answerHolder;
      holder.loadedValues.clear();
      holder.reloadRequested = true;
      holder.reloadFrom = index;
      holder.reloadTo = -1;
   }

   /**
    * Uses the caller's client key directly. The screen's false return is the only signal that the
    * answer is missing.
    */
   @Override
   public void setAnswerDataByClientKey(short answerId, String clientKey, byte[] data) {
      try {
         if(!this.question.setAnswerData(answerId, clientKey, data)) {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)401, "setAnswerDataByClientKey(answerId=" + answerId + ", clientKey=" + clientKey + ", data=" + DataUtils.toDisplayString(data) + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId));
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)401, "setAnswerDataByClientKey(answerId=" + answerId + ", clientKey=" + clientKey + ", data=" + DataUtils.toDisplayString(data) + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo, e, (byte)3, moveletId);
      }
   }

   /**
    * Same as resetTableState with an explicit end. For example, (10, 19) stores reloadFrom 10 and
    * reloadTo 19, and the cached values are cleared as well.
    */
   @Override
   public void resetTableRange(int startIdx, int endIdx) {
      MelContext holder = this.answerHolder;
      holder.loadedValues.clear();
      holder.reloadRequested = true;
      holder.reloadFrom = startIdx;
      holder.reloadTo = endIdx;
   }

   /**
    * Marks the screen's current event as consumed only when its source equals sourceId. A
    * different source, or no current event, is ignored. While triggerExternalEvent is delivering
    * that same object, setting consumed stops the handlers for later screens.
    */
   @Override
   public void consumeExternalEvent(String sourceId) {
      if(!this.question.executionState.isInEventHandling()) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)400, "QuestionNum: " + this.questionInfo.number + ", QuestionTitle: " + this.questionInfo.title + ": consumeExternalEvent can only be called within onExternalEvent expressions", (byte)2, moveletId);
      } else if(DataUtils.isBlank(sourceId)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)400, "QuestionNum: " + this.questionInfo.number + ", QuestionTitle: " + this.questionInfo.title + ": consumeExternalEvent must be called with an evtSrc identier String not empty and != null", (byte)2, moveletId);
      } else {
         QuestionScreen screen = this.question;
         ExternalEvent event = screen.currentEvent;
         // sourceId is known to be non-blank here, and safeEquals compares it with the event's
         // source.
         if(event != null && DataUtils.safeEquals(sourceId, event.source)) {
            screen.currentEvent.consumed = true;
         }

      }
   }

   // The low six bits select the entry; bit 0x40 marks it as stored unencrypted.
   @Override
   public String decryptText(byte messageIndex) {
      // The mask keeps six bits, so entries 0 to 63 are reachable, and the sign bit of a negative
      // byte is dropped. For example, 0x45 reads entry 5 as plain text, and 0x05 reads entry 5
      // through the cipher.
      byte[] encoded = this.keyTable.entries[messageIndex & 0x3f];
      String text;
      if((messageIndex & 0x40) != 0) {
         text = DataUtils.toText(encoded);
      } else {
         MelContext holder = this.answerHolder;
         // The key is derived again on each call from the holder's keySeed, and the holder's
         // cipher does the decryption.
         byte[] key = DataUtils.deriveKey(holder.keySeed, (byte)112);
         text = holder.cipher.decrypt(encoded, key);
      }

      return text;
   }

   @Override
   public void setAnswerAccess(short answerId, String clientKey, byte accessLevel) {
      this.question.setAnswerAccess(answerId, clientKey, accessLevel);
   }

   /**
    * A false return from the screen means no matching answer and is reported. Exceptions from the
    * screen are wrapped and rethrown.
    */
   @Override
   public void setAnswerEnabled(short answerId, String clientKey, boolean enabled) {
      try {
         if(!this.question.setAnswerEnabled(answerId, clientKey, enabled)) {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)459, "setAnswerEnabled(answerId=" + answerId + ", clientKey=" + clientKey + ", enabled=" + enabled + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId));
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)459, "setAnswerEnabled(answerId=" + answerId + ", clientKey=" + clientKey + ", enabled=" + enabled + ") failed.", e, (byte)3, moveletId);
      }
   }

   @Override
   public Object getScreenState() {
      return this.question.getScreenState();
   }

   /**
    * The values go to the screen without the spacing check used by setAnswerMarginInsets. Top and
    * right become insets, and bottom and left become padding values, all on one key.
    */
   @Override
   public void setAnswerMargin(short answerId, String clientKey, byte top, byte right, byte bottom, byte left) {
      QuestionScreen screen = this.question;
      String key = AnswerEntry.buildKey(answerId, clientKey);
      screen.setAnswerInsets(key, top, right);
      screen.setAnswerPaddingValues(key, bottom, left);
   }

   @Override
   public void setDefaultValue(String value) {
      this.question.setDefaultValue(true, value);
   }

   @Override
   public Object getMelState() {
      return this.question.getMelState();
   }

   /**
    * Gets the client key from the entry with this id, then writes layout, the same field
    * setAnswerLayout writes. A missing entry or answer is ignored without a report.
    */
   @Override
   public void setAnswerOrientation(short answerId, byte orientation) {
      AnswerEntry entry = this.question.answers.findById(answerId);
      if(entry != null) {
         String answerClientKey = entry.clientKey;
         QuestionScreen screen = this.question;
         String key = AnswerEntry.buildKey(answerId, answerClientKey);
         Answer answerFound = screen.answers.findByKey(key);
         if(answerFound != null) {
            answerFound.layout = orientation;
            screen.markAnswerChanged(answerFound);
         }
      }

   }

   /**
    * Style and size are checked separately. An invalid one is skipped without a report, while the
    * other is still applied.
    */
   @Override
   public void setOkTextFont(byte fontStyle, byte fontSize) {
      QuestionScreen screen = this.question;
      Objects.requireNonNull(screen);
      if(StyleValidator.isValidFontStyle(fontStyle)) {
         screen.okTextFontStyle = new Byte(fontStyle);
         // During event handling the style change is also flagged in pendingChanges. Outside it,
         // only the screen field changes.
         if(screen.executionState.isInEventHandling()) {
            screen.pendingChanges.okTextStyleChanged = true;
         }
      }

      if(StyleValidator.isValidFontSize(fontSize)) {
         screen.okTextFontSize = new Byte(fontSize);
         if(screen.executionState.isInEventHandling()) {
            screen.pendingChanges.okTextStyleChanged = true;
         }
      }

   }

   /**
    * Sets a flag on the shared Project. The first to sixth request setters do the same for their
    * own flags, and nothing in this class clears them.
    */
   @Override
   public void setFourthRequest() {
      this.project.fourthRequest = true;
   }

   @Override
   public Object getAnswerMap() {
      return this.question.getAnswerMap();
   }

   /**
    * The same boxed id is stored as both key and value in the screen's timers table, and the timer
    * is then started through the project's timer service. removeTimerId undoes both steps.
    */
   @Override
   public void addTimerId(long timerId) {
      QuestionScreen screen = this.question;
      Objects.requireNonNull(screen);
      Long id = new Long(timerId);
      screen.timers.put(id, id);
      screen.project.timerService.start(timerId);
   }

   /**
    * Writes the same layout field as setAnswerOrientation, but uses the caller's client key. A
    * missing answer is ignored.
    */
   @Override
   public void setAnswerLayout(short answerId, String clientKey, byte layout) {
      QuestionScreen screen = this.question;
      String key = AnswerEntry.buildKey(answerId, clientKey);
      Answer answerFound = screen.answers.findByKey(key);
      if(answerFound != null) {
         answerFound.layout = layout;
         screen.markAnswerChanged(answerFound);
      }

   }

   /**
    * Unlike setOkTextFont, no pendingChanges flag is raised here, even during event handling.
    */
   @Override
   public void setOkTextFontColor(String color) {
      if(ColorUtils.isValidHexColor(color)) {
         this.question.okTextFontColor = this.parseColor(color);
      } else {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         MelException failure = new MelException((short)444, "setOkTextFontColor(fontColor=" + color + ") failed. Invalid fontColor value. " + this.questionInfo, (byte)2, moveletId);
         this.errorHandler.reportException(failure);
      }

   }

   @Override
   public void setThirdRequest() {
      this.project.thirdRequest = true;
   }

   @Override
   public Object getNestedState() {
      return this.question.getNestedState();
   }

   /**
    * toByteWrapperArray turns each side into a Byte, or null when StyleValidator rejects it, and
    * only the non-null sides are stored. The answer is marked changed when at least one side was
    * stored.
    */
   @Override
   public void setAnswerMarginInsets(short answerId, String clientKey, byte top, byte right, byte bottom, byte left) {
      Byte[] margins = this.toByteWrapperArray(top, right, bottom, left);
      QuestionScreen screen = this.question;
      Answer answerFound = screen.answers.find(answerId, clientKey);
      if(answerFound != null) {
         boolean changed = false;
         if(margins[0] != null) {
            changed = true;
            answerFound.marginTop = margins[0];
         }

         if(margins[1] != null) {
            changed = true;
            answerFound.marginRight = margins[1];
         }

         if(margins[2] != null) {
            changed = true;
            answerFound.marginBottom = margins[2];
         }

         if(margins[3] != null) {
            changed = true;
            answerFound.marginLeft = margins[3];
         }

         if(changed) {
            screen.markAnswerChanged(answerFound);
         }
      }

      // Runs even when the answer was not found, which is not reported by itself. A side passed as
      // -1 is never reported, even when the validator rejected it.
      if(this.hasMissingValue(new byte[]{top, right, bottom, left}, margins)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         String message = "setAnswerMargin(top=" + top + ", right=" + right + ", bottom=" + bottom + ", left=" + left + ") for answerId=" + answerId + ", clientKey=" + clientKey + " failed. Invalid margin value.";
         this.errorHandler.reportException(new MelException((short)473, message, (byte)2, moveletId));
      }

   }

   /**
    * A blank key is ignored without a report. Otherwise the pair goes to the screen unchanged.
    */
   @Override
   public void setValueKey(String key, String value) {
      if(!DataUtils.isBlank(key)) {
         this.question.setValueKey(key, value);
      }

   }

   @Override
   public void setFifthRequest() {
      this.project.fifthRequest = true;
   }

   @Override
   public Object getQuestionState() {
      return this.question.getQuestionState();
   }

   /**
    * Uses the template's client key, so answers added later under other client keys are not
    * reloaded by this call. An unknown answer id does nothing.
    */
   @Override
   public void reloadAnswer(short answerId) {
      AnswerTemplate template = this.questionInfo.getAnswerTemplate(answerId);
      if(template != null) {
         this.updateAnswer(answerId, template.clientKey);
      }

   }

   @Override
   public void setAnswerFloatValue(short answerId, String clientKey, float value) {
      this.question.setAnswerFloatValue(answerId, clientKey, value);
   }

   /**
    * The color must be valid hex and bgStyle must be 0 or 1, or neither field changes. During
    * event handling the change is also flagged in pendingChanges.
    */
   @Override
   public void setQuestionBackgroundColor(String color, byte bgStyle) {
      boolean isValid;
      if(ColorUtils.isValidHexColor(color) && bgStyle >= 0 && bgStyle <= 1) {
         isValid = true;
      } else {
         isValid = false;
      }

      if(isValid) {
         QuestionScreen screen = this.question;
         screen.backgroundColor = this.parseColor(color);
         screen.backgroundStyle = bgStyle;
         if(screen.executionState.isInEventHandling()) {
            screen.pendingChanges.backgroundChanged = true;
         }
      } else {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         MelException failure = new MelException((short)449, "setQuestionBackgroundColor(backgroundColor=" + color + ", bgStyle=" + bgStyle + ") failed. Invalid backgroundColor/bgStyle value.", (byte)2, moveletId);
         this.errorHandler.reportException(failure);
      }

   }

   /**
    * The table entry is removed in every case, but the timer service is told to stop only while
    * the screen is not disposed.
    */
   @Override
   public void removeTimerId(long timerId) {
      QuestionScreen screen = this.question;
      screen.timers.remove(new Long(timerId));
      if(!screen.disposed) {
         screen.project.timerService.stop(timerId);
      }
   }

   @Override
   public Object getDisplayState() {
      return this.question.getDisplayState();
   }

   /**
    * Screen failures are reported, not rethrown, so updateAnswer and reloadAnswer never end the
    * calling script.
    */
   @Override
   public void updateAnswer(short answerId, String clientKey) {
      try {
         this.question.updateAnswer(answerId, clientKey);
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)396, answerId + "/" + clientKey, e, (byte)2, moveletId));
      }

   }

   @Override
   public void setAnswerScale(short answerId, String clientKey, float scale) {
      this.question.setAnswerScale(answerId, clientKey, scale);
   }

   /**
    * Each accepted side is written to both the current and the initial margin field.
    * setQuestionPadding and the text margin and padding setters write one field per side.
    */
   @Override
   public void setQuestionMargin(byte top, byte right, byte bottom, byte left) {
      Byte[] margins = this.toByteWrapperArray(top, right, bottom, left);
      QuestionScreen screen = this.question;
      Byte marginTop = margins[0];
      Byte marginRight = margins[1];
      Byte marginBottom = margins[2];
      Byte marginLeft = margins[3];
      Objects.requireNonNull(screen);
      if(marginTop != null) {
         screen.marginTop = marginTop;
         screen.initialMarginTop = marginTop;
      }

      if(marginRight != null) {
         screen.marginRight = marginRight;
         screen.initialMarginRight = marginRight;
      }

      if(marginBottom != null) {
         screen.marginBottom = marginBottom;
         screen.initialMarginBottom = marginBottom;
      }

      if(marginLeft != null) {
         screen.marginLeft = marginLeft;
         screen.initialMarginLeft = marginLeft;
      }

      if(this.hasMissingValue(new byte[]{top, right, bottom, left}, margins)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         String message = "setQuestionMargin(top=" + top + ", right=" + right + ", bottom=" + bottom + ", left=" + left + ") failed. Invalid margin value.";
         this.errorHandler.reportException(new MelException((short)452, message, (byte)2, moveletId));
      }

   }

   @Override
   public void setSixthRequest() {
      this.project.sixthRequest = true;
   }

   @Override
   public Object getQuestionByType(byte questionType) {
      return this.question.getQuestionByType(questionType);
   }

   /**
    * A failure is reported with the title as detail. Concatenating with an empty string turns a
    * null title into the text "null".
    */
   @Override
   public void saveQuestionTitle(String title) {
      try {
         this.question.saveQuestionTitle(title);
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)403, "" + title, e, (byte)2, moveletId));
      }

   }

   /**
    * A missing answer is thrown inside the try, so it reaches the same report as other failures.
    * e.getMessage() is followed directly by questionInfo with no separator.
    */
   @Override
   public void setAnswerNewTileColumn(short answerId, String clientKey, boolean newTileColumn) {
      try {
         QuestionScreen screen = this.question;
         Answer answerFound = screen.answers.find(answerId, clientKey);
         if(answerFound == null) {
            throw new Exception("Question does not contain an answer with given answerId and clientKey.");
         }

         answerFound.newTileColumn = newTileColumn;
         screen.markAnswerChanged(answerFound);
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)489, "setAnswerNewTileColumn(answerId=" + answerId + ", clientKey=" + clientKey + ", newTileColumn=" + newTileColumn + ") failed. " + e.getMessage() + this.questionInfo, null, (byte)2, moveletId));
      }

   }

   /**
    * Follows the same pattern as setQuestionMargin but writes only the current padding fields. A
    * side of -1 that the validator rejects is neither stored nor reported.
    */
   @Override
   public void setQuestionPadding(byte top, byte right, byte bottom, byte left) {
      Byte[] paddings = this.toByteWrapperArray(top, right, bottom, left);
      QuestionScreen screen = this.question;
      Byte paddingTop = paddings[0];
      Byte paddingRight = paddings[1];
      Byte paddingBottom = paddings[2];
      Byte paddingLeft = paddings[3];
      Objects.requireNonNull(screen);
      if(paddingTop != null) {
         screen.paddingTop = paddingTop;
      }

      if(paddingRight != null) {
         screen.paddingRight = paddingRight;
      }

      if(paddingBottom != null) {
         screen.paddingBottom = paddingBottom;
      }

      if(paddingLeft != null) {
         screen.paddingLeft = paddingLeft;
      }

      if(this.hasMissingValue(new byte[]{top, right, bottom, left}, paddings)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         String message = "setQuestionPadding(top=" + top + ", right=" + right + ", bottom=" + bottom + ", left=" + left + ") failed. Invalid padding value.";
         this.errorHandler.reportException(new MelException((short)469, message, (byte)2, moveletId));
      }

   }

   @Override
   public Object getQuestionsForType(byte questionType) {
      return this.question.getQuestionsForType(questionType);
   }

   /**
    * Keeps one Vector of listener names per timer id on the shared holder and creates it on first
    * use. A name already in the list is not added again, so repeated calls leave one entry.
    */
   @Override
   public void addListenerName(long timerId, String listenerName) {
      MelContext holder = this.answerHolder;
      Objects.requireNonNull(holder);
      Long key = new Long(timerId);
      Vector names = (Vector)holder.listeners.get(key);
      if(names == null) {
         names = new Vector();
         holder.listeners.put(key, names);
      }

      if(!names.contains(listenerName)) {
         names.add(listenerName);
      }
   }

   /**
    * Same pattern as setAnswerNewTileColumn: a missing answer is thrown inside the try and
    * reported with its message.
    */
   @Override
   public void setAnswerNewTileRow(short answerId, String clientKey, boolean newTileRow) {
      try {
         QuestionScreen screen = this.question;
         Answer answerFound = screen.answers.find(answerId, clientKey);
         if(answerFound == null) {
            throw new Exception("Question does not contain an answer with given answerId and clientKey.");
         }

         answerFound.newTileRow = newTileRow;
         screen.markAnswerChanged(answerFound);
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)488, "setAnswerNewTileRow(answerId=" + answerId + ", clientKey=" + clientKey + ", newTileRow=" + newTileRow + ") failed. " + e.getMessage() + this.questionInfo, null, (byte)2, moveletId));
      }

   }

   /**
    * An invalid alignment is dropped without a report. A valid one also raises
    * questionTextStyleChanged during event handling.
    */
   @Override
   public void setQuestionTextAlignment(byte alignment) {
      QuestionScreen screen = this.question;
      Objects.requireNonNull(screen);
      if(StyleValidator.isValidAlignment(alignment)) {
         screen.questionTextAlignment = new Byte(alignment);
         if(screen.executionState.isInEventHandling()) {
            screen.pendingChanges.questionTextStyleChanged = true;
         }
      }

   }

   @Override
   public void setSecondRequest() {
      this.project.secondRequest = true;
   }

   /**
    * Mirrors setAnswerMarginInsets for the four padding fields of the answer. The answer is marked
    * changed only when at least one side passed validation.
    */
   @Override
   public void setAnswerPadding(short answerId, String clientKey, byte top, byte right, byte bottom, byte left) {
      Byte[] paddings = this.toByteWrapperArray(top, right, bottom, left);
      QuestionScreen screen = this.question;
      Answer answerFound = screen.answers.find(answerId, clientKey);
      if(answerFound != null) {
         boolean changed = false;
         if(paddings[0] != null) {
            changed = true;
            answerFound.paddingTop = paddings[0];
         }

         if(paddings[1] != null) {
            changed = true;
            answerFound.paddingRight = paddings[1];
         }

         if(paddings[2] != null) {
            changed = true;
            answerFound.paddingBottom = paddings[2];
         }

         if(paddings[3] != null) {
            changed = true;
            answerFound.paddingLeft = paddings[3];
         }

         if(changed) {
            screen.markAnswerChanged(answerFound);
         }
      }

      if(this.hasMissingValue(new byte[]{top, right, bottom, left}, paddings)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         String message = "setAnswerPadding(top=" + top + ", right=" + right + ", bottom=" + bottom + ", left=" + left + ") for answerId=" + answerId + ", clientKey=" + clientKey + " failed. Invalid padding value.";
         this.errorHandler.reportException(new MelException((short)474, message, (byte)2, moveletId));
      }

   }

   /**
    * Writes only the screen field; no pendingChanges flag is raised.
    */
   @Override
   public void setQuestionTextBgColor(String color) {
      if(ColorUtils.isValidHexColor(color)) {
         this.question.questionTextBgColor = this.parseColor(color);
      } else {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         MelException failure = new MelException((short)457, "setQuestionTextBgColor(bgColor=" + color + ") failed. Invalid bgColor value.", (byte)2, moveletId);
         this.errorHandler.reportException(failure);
      }

   }

   /**
    * Builds a ProcedureRecord from a fresh project key, a scope created for the owner record and
    * that key, and the current clock time. It is stored in storedValues under the name, replacing
    * any earlier record with the same name.
    */
   @Override
   public void putSessionValue(String name, Object value) {
      MelContext holder = this.answerHolder;
      Objects.requireNonNull(holder);
      try {
         // Names must be non-blank and at most 192 characters, so a 193-character name fails. The
         // MelException thrown here is caught by the handler below and rethrown wrapped again,
         // with the value as detail.
         if(DataUtils.isBlank(name) || name.length() > 192) {
            throw new MelException((short)300, name, null, (byte)3, new Integer(holder.id));
         }

         byte[] recordKey = holder.project.newKey();
         Project project = holder.project;
         Scope scope = Project.createScope(holder.ownerRecord, recordKey, project.scopeConfig);
         ProcedureRecord record = new ProcedureRecord(holder.id, name, value, holder.moveletKey, scope, (short)0, holder.ownerRecord.ownerId, recordKey, holder.clock.now());
         holder.storedValues.put(name, record);
      } catch (Exception e) {
         throw new MelException((short)300, value, e, (byte)3, new Integer(holder.id));
      }
   }

   /**
    * A blank path is returned as null, so callers test for one empty form.
    */
   @Override
   public String getFilePath() {
      QuestionScreen screen = this.question;
      return DataUtils.isBlank(screen.filePath) ? null : screen.filePath;
   }

   /**
    * A blank source is thrown inside the try, so the single handler builds the MelException. The
    * project field is set only for a non-blank path.
    */
   @Override
   public void setSecondaryRestoreSource(String source) {
      try {
         if(DataUtils.isBlank(source)) {
            throw new Exception("The provided source is not a valid file path.");
         }

         this.project.secondaryRestoreSource = source;
      } catch (Exception e) {
         Integer moveletId = new Integer(this.movelet.id);
         throw new MelException((short)436, "Error on setting restore flag for source " + source + "(" + e + ")", (byte)2, moveletId);
      }
   }

   /**
    * Supported for question type 38 only with constraint 86 or 87, and for question types 45 and
    * 46 with any constraint. A negative dimension is passed to RelativeSizeRules as null and is
    * not stored, so -1 leaves that dimension as it is.
    */
   @Override
   public void setAnswerRelativeSize(short answerId, String clientKey, byte relativeWidth, byte relativeHeight) {
      QuestionScreen screen = this.question;
      Answer answerFound = screen.answers.find(answerId, clientKey);
      String errorMessage = null;
      if(answerFound != null) {
         byte answerConstraint = answerFound.constraint;
         byte questionType = screen.questionType;

         boolean supportsRelativeSize;
         if(questionType == 38) {
            supportsRelativeSize = answerConstraint == 86 || answerConstraint == 87;
         } else {
            supportsRelativeSize = questionType == 45 || questionType == 46;
         }

         if(supportsRelativeSize) {
            String validationError = RelativeSizeRules.validate(answerConstraint, relativeWidth >= 0 ? Byte.valueOf(relativeWidth) : null, relativeHeight >= 0 ? Byte.valueOf(relativeHeight) : null);
            if(!DataUtils.isBlank(validationError)) {
               errorMessage = "setAnswerRelativeSize(answerId=" + answerId + ", clientKey=" + clientKey + ", relativeWidth=" + relativeWidth + ", relativeHeight=" + relativeHeight + ") failed. " + validationError;
            } else {
               // Only values from 0 to 5 are stored, each followed by its own markAnswerChanged.
               // For example, width 3 with height -1 stores the width only.
               if(relativeWidth >= 0 && relativeWidth <= 5) {
                  answerFound.relativeWidth = relativeWidth;
                  screen.markAnswerChanged(answerFound);
               }

               if (relativeHeight >= 0 && relativeHeight <= 5) {
                  answerFound.relativeHeight = relativeHeight;
                  screen.markAnswerChanged(answerFound);
               }
            }
         } else {
            errorMessage = "setAnswerRelativeSize(answerId=" + answerId + ", clientKey=" + clientKey + ", relativeWidth=" + relativeWidth + ", relativeHeight=" + relativeHeight + ") failed. The relativeWidth and relativeHeight attributes are not supported for answers with constraint=" + answerFound.constraint + ".";
         }
      } else {
         errorMessage = "setAnswerRelativeSize(answerId=" + answerId + ", clientKey=" + clientKey + ", relativeWidth=" + relativeWidth + ", relativeHeight=" + relativeHeight + ") failed. Question does not contain an answer with given answerId and clientKey. ";
      }

      if(!DataUtils.isBlank(errorMessage)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)481, errorMessage + " " + this.questionInfo.toString(), null, (byte)2, moveletId));
      }

   }

   /**
    * Same pattern as setOkTextFont, but for the question text fields and questionTextStyleChanged.
    */
   @Override
   public void setQuestionTextFont(byte fontStyle, byte fontSize) {
      QuestionScreen screen = this.question;
      Objects.requireNonNull(screen);
      if(StyleValidator.isValidFontStyle(fontStyle)) {
         screen.questionTextFontStyle = new Byte(fontStyle);
         if(screen.executionState.isInEventHandling()) {
            screen.pendingChanges.questionTextStyleChanged = true;
         }
      }

      if(StyleValidator.isValidFontSize(fontSize)) {
         screen.questionTextFontSize = new Byte(fontSize);
         if(screen.executionState.isInEventHandling()) {
            screen.pendingChanges.questionTextStyleChanged = true;
         }
      }

   }

   @Override
   public Hashtable getPropertyTable() {
      return this.question.getPropertyTable();
   }

   @Override
   public void setRestoreSource(String source) {
      try {
         if(DataUtils.isBlank(source)) {
            throw new Exception("The provided source is not a valid file path.");
         }

         this.project.restoreSource = source;
      } catch (Exception e) {
         Integer moveletId = new Integer(this.movelet.id);
         throw new MelException((short)434, "Error on setting restore flag for source " + source + "(" + e + ")", (byte)2, moveletId);
      }
   }

   /**
    * Only the constraints listed in the switch accept the required flag. Any other constraint, or
    * a missing answer, is reported and the answer is unchanged.
    */
   @Override
   public void setAnswerRequired(short answerId, String clientKey, boolean isRequired) {
      QuestionScreen screen = this.question;
      Answer answerFound = screen.answers.find(answerId, clientKey);
      String message = null;
      if(answerFound != null) {
         byte answerConstraint = answerFound.constraint;
         boolean supportsRequired = false;
         // For example, constraint 6 takes the flag, while constraint 8 falls to default and is
         // reported.
         switch(answerConstraint) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 17:
            case 20:
            case 21:
            case 23:
            case 24:
            case 28:
            case 29:
            case 38:
            case 65:
            case 66:
            case 67:
               supportsRequired = true;
               break;
            default:
               break;
         }

         if(supportsRequired) {
            answerFound.required = isRequired;
            screen.markAnswerChanged(answerFound);
         } else {
            message = "setAnswerRequired(answerId=" + answerId + ", clientKey=" + clientKey + ", isRequired=" + isRequired + ") failed. The required attribute is not supported for answers with constraint=" + answerFound.constraint + ".";
         }
      } else {
         message = "setAnswerRequired(answerId=" + answerId + ", clientKey=" + clientKey + ", isRequired=" + isRequired + ") failed. Question does not contain an answer with given answerId and clientKey. ";
      }

      if(!DataUtils.isBlank(message)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)480, message + " " + this.questionInfo.toString(), null, (byte)2, moveletId));
      }

   }

   /**
    * Like setQuestionTextBgColor, this writes the field without raising a pendingChanges flag.
    */
   @Override
   public void setQuestionTextFontColor(String color) {
      if(ColorUtils.isValidHexColor(color)) {
         this.question.questionTextFontColor = this.parseColor(color);
      } else {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         MelException failure = new MelException((short)442, "setQuestionTextFontColor(fontColor=" + color + ") failed. Invalid fontColor value. " + this.questionInfo, (byte)2, moveletId);
         this.errorHandler.reportException(failure);
      }

   }

   /**
    * Only one float is forwarded to the screen for the coordinate.
    */
   @Override
   public void setAnswerCoordinate(short answerId, String clientKey, float latitude) {
      this.question.setAnswerCoordinate(answerId, clientKey, latitude);
   }

   /**
    * Writes the four text margin fields, with no initial copy. A rejected side other than -1 is
    * reported once after the others are applied.
    */
   @Override
   public void setQuestionTextMargin(byte top, byte right, byte bottom, byte left) {
      Byte[] textMargins = this.toByteWrapperArray(top, right, bottom, left);
      QuestionScreen screen = this.question;
      Byte marginTop = textMargins[0];
      Byte marginRight = textMargins[1];
      Byte marginBottom = textMargins[2];
      Byte marginLeft = textMargins[3];
      Objects.requireNonNull(screen);
      if(marginTop != null) {
         screen.textMarginTop = marginTop;
      }

      if(marginRight != null) {
         screen.textMarginRight = marginRight;
      }

      if(marginBottom != null) {
         screen.textMarginBottom = marginBottom;
      }

      if(marginLeft != null) {
         screen.textMarginLeft = marginLeft;
      }

      if(this.hasMissingValue(new byte[]{top, right, bottom, left}, textMargins)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         String message = "setQuestionTextMargin(top=" + top + ", right=" + right + ", bottom=" + bottom + ", left=" + left + ") failed. Invalid margin value.";
         this.errorHandler.reportException(new MelException((short)471, message, (byte)2, moveletId));
      }

   }

   /**
    * Returns the entry's data field, or null when no entry has the id. Only an exception from the
    * lookup is rethrown.
    */
   @Override
   public byte[] getAnswerData(short answerId) {
      try {
         AnswerEntry entry = this.question.answers.findById(answerId);
         return entry != null ? entry.data : null;
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)393, "getAnswerDataNew(answerId=" + answerId + "): " + this.question.toString(), e, (byte)3, moveletId);
      }
   }

   /**
    * The lookup runs before the range check, so a missing answer is reported even when the trend
    * is also out of range. A valid trend is 0 to 5; for example, 6 gives the "Invalid value for
    * trend attribute" message.
    */
   @Override
   public void setAnswerTrend(short answerId, String clientKey, byte trend) {
      try {
         QuestionScreen screen = this.question;
         Answer answerFound = screen.answers.find(answerId, clientKey);
         if(answerFound == null) {
            throw new Exception("Question does not contain an answer with given answerId and clientKey.");
         }

         boolean isValidTrend = trend >= 0 && trend <= 5;
         if(!isValidTrend) {
            throw new Exception("Invalid value for trend attribute (value must be between 0 and 5)");
         }

         answerFound.trend = trend;
         screen.markAnswerChanged(answerFound);
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)486, "setAnswerTrend(answerId=" + answerId + ", clientKey=" + clientKey + ", trend=" + trend + ") failed. " + e.getMessage() + this.questionInfo, null, (byte)2, moveletId));
      }

   }

   /**
    * Same pattern as setQuestionTextMargin, for the text padding fields.
    */
   @Override
   public void setQuestionTextPadding(byte top, byte right, byte bottom, byte left) {
      Byte[] textPaddings = this.toByteWrapperArray(top, right, bottom, left);
      QuestionScreen screen = this.question;
      Byte paddingTop = textPaddings[0];
      Byte paddingRight = textPaddings[1];
      Byte paddingBottom = textPaddings[2];
      Byte paddingLeft = textPaddings[3];
      Objects.requireNonNull(screen);
      if(paddingTop != null) {
         screen.textPaddingTop = paddingTop;
      }

      if(paddingRight != null) {
         screen.textPaddingRight = paddingRight;
      }

      if(paddingBottom != null) {
         screen.textPaddingBottom = paddingBottom;
      }

      if(paddingLeft != null) {
         screen.textPaddingLeft = paddingLeft;
      }

      if(this.hasMissingValue(new byte[]{top, right, bottom, left}, textPaddings)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         String message = "setQuestionTextPadding(top=" + top + ", right=" + right + ", bottom=" + bottom + ", left=" + left + ") failed. Invalid margin value.";
         this.errorHandler.reportException(new MelException((short)472, message, (byte)2, moveletId));
      }

   }

   /**
    * Looks the entry up by the combined key instead of the id alone. No entry gives null, and only
    * an exception is rethrown.
    */
   @Override
   public byte[] getAnswerDataByClientKey(short answerId, String clientKey) {
      try {
         QuestionScreen screen = this.question;
         String key = AnswerEntry.buildKey(answerId, clientKey);
         AnswerEntry entry = screen.answers.findByKey(key);
         return entry != null ? entry.data : null;
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)393, "getAnswerDataNewByClientKey(answerId=" + answerId + ", clientKey=" + clientKey + "): " + this.question.toString(), e, (byte)3, moveletId);
      }
   }

   /**
    * The answer lookup and the marking follow the other color setters. An invalid hex string is
    * reported, and exceptions are rethrown.
    */
   @Override
   public void setAnswerTrendArrowColor(short answerId, String clientKey, String trendArrowColor) {
      try {
         if(ColorUtils.isValidHexColor(trendArrowColor)) {
            QuestionScreen screen = this.question;
            Integer arrowColor = this.parseColor(trendArrowColor);
            Answer answerFound = screen.answers.find(answerId, clientKey);
            boolean found;
            if(answerFound == null) {
               found = false;
            } else {
               answerFound.trendArrowColor = arrowColor;
               screen.markAnswerChanged(answerFound);
               found = true;
            }

            if(!found) {
               Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
               this.errorHandler.reportException(new MelException((short)490, "setAnswerTrendArrowColor(answerId=" + answerId + ", clientKey=" + clientKey + ", trendArrowColor=" + trendArrowColor + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId));
            }
         } else {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)490, "setAnswerTrendArrowColor(answerId=" + answerId + ", clientKey=" + clientKey + ", trendArrowColor=" + trendArrowColor + ") failed. Invalid fontColor value.", (byte)2, moveletId));
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)448, "setValueInfoFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", trendArrowColor=" + trendArrowColor + ") failed.", e, (byte)3, moveletId);
      }
   }

   /**
    * The screen does the work and returns an error text. A blank text means success, and any other
    * text is reported with the arguments.
    */
   @Override
   public void setRadioButtonGroupId(short answerId, String clientKey, byte groupId) {
      String errorMessage = this.question.setRadioButtonGroupId(answerId, clientKey, groupId);
      if(!DataUtils.isBlank(errorMessage)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         MelException failure = new MelException((short)468, "Failure on setRadioButtonGroupId(answerId=" + answerId + ", clientKey=" + clientKey + ", radioButtonGroupId=" + groupId + "): " + errorMessage, (byte)2, moveletId);
         this.errorHandler.reportException(failure);
      }

   }

   /**
    * Reads oldAnswers, not answers, so it returns the data as it was before the current change.
    */
   @Override
   public byte[] getAnswerDataOld(short answerId) {
      try {
         AnswerEntry entry = this.question.oldAnswers.get(answerId);
         return entry != null ? entry.data : null;
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)393, "getAnswerDataOld(answerId=" + answerId + "): " + this.question.toString(), e, (byte)3, moveletId);
      }
   }

   @Override
   public void setAnswerText(short answerId, String clientKey, String text) {
      this.question.setAnswerText(answerId, clientKey, text);
   }

   /**
    * Ignored for question types that QuestionTypes.hidesPageHeader selects. During event handling
    * the raw header goes into pendingChanges. Otherwise a blank header is stored as null, and any
    * other as a new String.
    */
   @Override
   public void setPageHeader(String pageHeader) {
      QuestionScreen screen = this.question;
      if(!QuestionTypes.hidesPageHeader(screen.questionType)) {
         if (screen.executionState.isInEventHandling()) {
            screen.pendingChanges.pageHeader = pageHeader;
         } else {
            screen.pageHeader = DataUtils.isBlank(pageHeader) ? null : new String(pageHeader);
         }
      }

   }

   /**
    * Reads the table of oldAnswers directly with the combined key, casting the result to
    * AnswerEntry.
    */
   @Override
   public byte[] getAnswerDataOldByClientKey(short answerId, String clientKey) {
      try {
         QuestionScreen screen = this.question;
         String key = AnswerEntry.buildKey(answerId, clientKey);
         AnswerEntry entry = (AnswerEntry)screen.oldAnswers.table.get(key);
         return entry != null ? entry.data : null;
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)393, "getAnswerDataOldByClientKey(answerId=" + answerId + "," + clientKey + "): " + this.question.toString(), e, (byte)3, moveletId);
      }
   }

   /**
    * Same pattern as the other thrown-then-reported setters: a missing answer becomes an exception
    * whose message is appended to the report.
    */
   @Override
   public void setAnswerUnitBeforeValue(short answerId, String clientKey, boolean unitBeforeValue) {
      try {
         QuestionScreen screen = this.question;
         Answer answerFound = screen.answers.find(answerId, clientKey);
         if(answerFound == null) {
            throw new Exception("Question does not contain an answer with given answerId and clientKey.");
         }

         answerFound.unitBeforeValue = unitBeforeValue;
         screen.markAnswerChanged(answerFound);
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)487, "setAnswerUnitBeforeValue(answerId=" + answerId + ", clientKey=" + clientKey + ", unitBeforeValue=" + unitBeforeValue + ") failed. " + e.getMessage() + this.questionInfo, null, (byte)2, moveletId));
      }

   }

   @Override
   public void setAnswerSettings(Hashtable settings) {
      this.question.setAnswerSettings(settings);
   }

   /**
    * Formats the entry's value with the screen's formats table. No entry gives null, and only an
    * exception is rethrown.
    */
   @Override
   public String getAnswerValueNew(short answerId) {
      try {
         QuestionScreen screen = this.question;
         AnswerEntry entry = screen.answers.findById(answerId);
         return entry != null ? DataUtils.format(screen.formats, entry.getValue()) : null;
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)392, "getAnswerValueNew(answerId=" + answerId + "): " + this.question.toString(), e, (byte)3, moveletId);
      }
   }

   /**
    * Writes only the flag; the voice command text is set separately by setAnswerVoiceCommand.
    */
   @Override
   public void setAnswerUseTextAsVoiceCommand(short answerId, String clientKey, boolean useTextAsVoiceCommand) {
      try {
         QuestionScreen screen = this.question;
         Answer answerFound = screen.answers.find(answerId, clientKey);
         if(answerFound == null) {
            throw new Exception("Question does not contain an answer with given answerId and clientKey.");
         }

         answerFound.useTextAsVoiceCommand = useTextAsVoiceCommand;
         screen.markAnswerChanged(answerFound);
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)485, "setAnswerUseTextAsVoiceCommand(answerId=" + answerId + ", clientKey=" + clientKey + ", useTextAsVoiceCommand=" + useTextAsVoiceCommand + ") failed. " + e.getMessage() + this.questionInfo, null, (byte)2, moveletId));
      }

   }

   /**
    * An invalid spacer style is reported before any lookup. A valid one is stored boxed and marks
    * the answer changed.
    */
   @Override
   public void setSpacerStyle(short answerId, String clientKey, byte spacerStyle) {
      try {
         if(StyleValidator.isValidSpacerStyle(spacerStyle)) {
            QuestionScreen screen = this.question;
            Answer answerFound = screen.answers.find(answerId, clientKey);
            boolean found;
            if(answerFound == null) {
               found = false;
            } else {
               answerFound.spacerStyle = new Byte(spacerStyle);
               screen.markAnswerChanged(answerFound);
               found = true;
            }

            if(!found) {
               Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
               this.errorHandler.reportException(new MelException((short)453, "setSpacerStyle(answerId=" + answerId + ", clientKey=" + clientKey + ", spacerStyle=" + spacerStyle + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId));
            }
         } else {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)453, "setSpacerStyle(answerId=" + answerId + ", clientKey=" + clientKey + ", spacerStyle=" + spacerStyle + ") failed. Invalid spacerStyle value.", (byte)2, moveletId));
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)453, "setSpacerStyle(answerId=" + answerId + ", clientKey=" + clientKey + ", spacerStyle=" + spacerStyle + ") failed.", e, (byte)3, moveletId);
      }
   }

   /**
    * Like getAnswerValueNew, but resolves the answer through the combined key of answer id and
    * client key.
    */
   @Override
   public String getAnswerValueNewByClientKey(short answerId, String clientKey) {
      try {
         QuestionScreen screen = this.question;
         String key = AnswerEntry.buildKey(answerId, clientKey);
         AnswerEntry entry = screen.answers.findByKey(key);
         return entry != null ? DataUtils.format(screen.formats, entry.getValue()) : null;
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)392, "getAnswerValueNewByClientKey(answerId=" + answerId + "," + clientKey + "): " + this.question.toString(), e, (byte)3, moveletId);
      }
   }

   /**
    * Gets the client key from the entry with this id, then writes through the screen. A missing
    * entry and a false return are both reported, and other exceptions are rethrown.
    */
   @Override
   public void setAnswerValue(short answerId, String value) {
      try {
         AnswerEntry entry = this.question.answers.findById(answerId);
         Integer moveletId;
         if(entry == null) {
            moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)391, "setAnswerValue(answerId=" + answerId + ", value=" + value + ") failed. Question does not contain an answer with given answerId. " + this.questionInfo.toString(), null, (byte)2, moveletId));
         } else if(!this.question.setAnswerValue(answerId, entry.clientKey, value)) {
            moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)391, "setAnswerValue(answerId=" + answerId + ", value=" + value + ") failed. Question does not contain an answer with given answerId." + this.questionInfo.toString(), null, (byte)2, moveletId));
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)391, "setAnswerValue(answerId=" + answerId + ", value=" + value + ") failed. " + this.questionInfo, e, (byte)3, moveletId);
      }
   }

   /**
    * Writes the value font style and size. Invalid values are skipped and a missing answer is
    * ignored, both without a report.
    */
   @Override
   public void setAnswerFontStyle(short answerId, String clientKey, byte fontStyle, byte fontSize) {
      QuestionScreen screen = this.question;
      Answer answerFound = screen.answers.find(answerId, clientKey);
      if(answerFound != null) {
         boolean changed = false;
         if(StyleValidator.isValidFontStyle(fontStyle)) {
            changed = true;
            answerFound.valueFontStyle = fontStyle;
         }

         if(StyleValidator.isValidFontSize(fontSize)) {
            changed = true;
            answerFound.valueFontSize = fontSize;
         }

         if(changed) {
            screen.markAnswerChanged(answerFound);
         }
      }

   }

   /**
    * Formats the previous value from oldAnswers with the current formats table.
    */
   @Override
   public String getAnswerValueOld(short answerId) {
      try {
         QuestionScreen screen = this.question;
         AnswerEntry entry = screen.oldAnswers.get(answerId);
         return entry != null ? DataUtils.format(screen.formats, entry.getValue()) : null;
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)392, "getAnswerValueOld(answerId=" + answerId + "): " + this.question.toString(), e, (byte)3, moveletId);
      }
   }

   /**
    * Uses the caller's client key. Only the screen's false return signals a missing answer.
    */
   @Override
   public void setAnswerValueByClientKey(short answerId, String clientKey, String value) {
      try {
         if(!this.question.setAnswerValue(answerId, clientKey, value)) {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)391, "setAnswerValueByClientKey(answerId=" + answerId + ", clientKey=" + clientKey + ", value=" + value + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId));
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)391, "setAnswerValueByClientKey(answerId=" + answerId + ", clientKey=" + clientKey + ", value=" + value + ") failed. " + this.questionInfo, e, (byte)3, moveletId);
      }
   }

   /**
    * Same checks as setLabelFontColor, applied to the sub-label color field.
    */
   @Override
   public void setSubLabelFontColor(short answerId, String clientKey, String color) {
      try {
         if(ColorUtils.isValidHexColor(color)) {
            QuestionScreen screen = this.question;
            Integer fontColor = this.parseColor(color);
            Answer answerFound = screen.answers.find(answerId, clientKey);
            boolean found;
            if(answerFound == null) {
               found = false;
            } else {
               answerFound.subLabelFontColor = fontColor;
               screen.markAnswerChanged(answerFound);
               found = true;
            }

            if(!found) {
               Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
               this.errorHandler.reportException(new MelException((short)446, "setSubLabelFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + color + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId));
            }
         } else {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)446, "setSubLabelFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + color + ") failed. Invalid fontColor value.", (byte)2, moveletId));
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)446, "setSubLabelFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + color + ") failed.", e, (byte)3, moveletId);
      }
   }

   /**
    * Looks the old entry up by the combined key in the table of oldAnswers and formats its value.
    */
   @Override
   public String getAnswerValueOldByClientKey(short answerId, String clientKey) {
      try {
         QuestionScreen screen = this.question;
         String key = AnswerEntry.buildKey(answerId, clientKey);
         AnswerEntry entry = (AnswerEntry)screen.oldAnswers.table.get(key);
         return entry != null ? DataUtils.format(screen.formats, entry.getValue()) : null;
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)392, "getAnswerValueOldByClientKey(answerId=" + answerId + "," + clientKey + "): " + this.question.toString(), e, (byte)3, moveletId);
      }
   }

   /**
    * Stores the command text as given, null included. A missing answer is thrown and reported.
    */
   @Override
   public void setAnswerVoiceCommand(short answerId, String clientKey, String voiceCommand) {
      try {
         QuestionScreen screen = this.question;
         Answer answerFound = screen.answers.find(answerId, clientKey);
         if(answerFound == null) {
            throw new Exception("Question does not contain an answer with given answerId and clientKey.");
         }

         answerFound.voiceCommand = voiceCommand;
         screen.markAnswerChanged(answerFound);
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)484, "setAnswerVoiceCommand(answerId=" + answerId + ", clientKey=" + clientKey + ", voiceCommand=" + voiceCommand + ") failed. " + e.getMessage() + this.questionInfo, null, (byte)2, moveletId));
      }

   }

   /**
    * Stores the sub-text as given, null included. A missing answer is reported, and exceptions are
    * rethrown.
    */
   @Override
   public void setSubText(short answerId, String clientKey, String subText) {
      try {
         QuestionScreen screen = this.question;
         Answer answerFound = screen.answers.find(answerId, clientKey);
         boolean found = false;
         if(answerFound != null) {
            answerFound.subText = subText;
            screen.markAnswerChanged(answerFound);
            found = true;
         }

         if(!found) {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            MelException failure = new MelException((short)405, "setSubText(answerId=" + answerId + ", clientKey=" + clientKey + ", subText=" + subText + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId);
            this.errorHandler.reportException(failure);
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)405, "setSubText(answerId=" + answerId + ", clientKey=" + clientKey + ", subText=" + subText + ") failed. " + this.questionInfo, e, (byte)3, moveletId);
      }
   }

   /**
    * Adds an answer only when the template exists and is marked dynamic and both clientKey and
    * text are non-null. Otherwise nothing happens and nothing is reported. The new Answer starts
    * from the template and the question's answer settings, then takes the texts given here.
    */
   @Override
   public void addAnswer(short answerId, String clientKey, String text, String subText, String valueInfoText, String valueHintText, String voiceCommand, boolean useTextAsVoiceCommand) {
      try {
         AnswerTemplate template = this.questionInfo.getAnswerTemplate(answerId);
         if(template != null && template.dynamic && clientKey != null && text != null) {
            Answer newAnswer = new Answer(this.questionInfo.getOwnerKey(), template, this.questionInfo.getAnswerSettings());
            newAnswer.clientKey = clientKey;
            newAnswer.text = text;
            newAnswer.subText = subText;
            newAnswer.valueInfoText = valueInfoText;
            newAnswer.valueHintText = valueHintText;
            newAnswer.voiceCommand = voiceCommand;
            newAnswer.useTextAsVoiceCommand = useTextAsVoiceCommand;
            this.question.addAnswer(newAnswer, false);
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)389, answerId + "/" + clientKey + "/" + text, e, (byte)2, moveletId);
      }
   }

   @Override
   public void setAnswerAlignment(short answerId, String clientKey, byte alignmentOption) {
      this.question.setAnswerAlignment(answerId, clientKey, alignmentOption);
   }

   /**
    * Only a TableScreen has column priorities. Any other screen is reported and left unchanged.
    */
   @Override
   public void setTableColumnPriority(int colIdx, byte priority) {
      QuestionScreen screen = this.question;
      if(screen instanceof TableScreen) {
         TableScreen table = (TableScreen)screen;
         byte[] priorities = table.columns.priorities;
         boolean updated;
         // A negative index, or one at or beyond the array length, is rejected. With three
         // priorities, colIdx 3 fails and colIdx 2 is the last accepted.
         if(colIdx < 0 || colIdx + 1 > priorities.length) {
            updated = false;
         } else {
            priorities[colIdx] = priority;
            updated = true;
         }

         // The array is written even while the table is suspended, but the change flag is raised
         // only when it is not suspended.
         if(updated && !table.suspended) {
            ((TableChanges)table.pendingChanges).prioritiesChanged = true;
         }

         if(!updated) {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            MelException failure = new MelException((short)460, "setTableColumnPriority(colIndex=" + colIdx + ", priority=" + priority + ") failed: The provided colIndex does not exist in the current table.", (byte)2, moveletId);
            this.errorHandler.reportException(failure);
         }
      } else {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         MelException failure = new MelException((short)460, "setTableColumnPriority(colIndex=" + colIdx + ", priority=" + priority + "): Not a table screen.", (byte)2, moveletId);
         this.errorHandler.reportException(failure);
      }

   }

   /**
    * Wraps one property into the three tables the bulk setAnswerProperties takes, each keyed by
    * name: the value, the text id (only when non-blank) and the disabled flag. A null name or val
    * makes Hashtable.put throw NullPointerException before the bulk call.
    */
   @Override
   public void setAnswerProperty(short answerId, String clientKey, String name, String val, String textId, boolean disabled) {
      Hashtable values = new Hashtable();
      values.put(name, val);
      Hashtable texts = new Hashtable();
      if(DataUtils.isBlank(textId) == false) {
         texts.put(name, textId);
      }

      Hashtable flags = new Hashtable();
      flags.put(name, disabled);
      setAnswerProperties(answerId, clientKey, values, texts, flags);
   }

   @Override
   public void setTextAlign(short answerId, String clientKey, byte alignOption) {
      this.question.setTextAlign(answerId, clientKey, alignOption);
   }

   /**
    * A null color sends null on to the screen. An invalid one is reported without a movelet id,
    * and the method returns before the screen is called.
    */
   @Override
   public void setTableRowBackgroundColor(String rowId, String color) {
      Integer rowColor = null;
      if(color != null) {
         if(!ColorUtils.isValidHexColor(color)) {
            this.errorHandler.reportException(new MelException((short)408, "The color value provided for MEL procedure setTableRowBackgroundColor() must conform to hex color string format #xxxxxx instead of (" + color + ").", null, (byte)2));
            return;
         }

         rowColor = this.parseColor(color);
      }

      this.question.setTableRowBackgroundColor(rowId, rowColor);
   }

   /**
    * Returns top, right, bottom, left in that order. Each is boxed, or null when
    * StyleValidator.isValidSpacing rejects it, and callers store only the non-null slots.
    */
   public final Byte[] toByteWrapperArray(byte top, byte right, byte bottom, byte left) {
      return new Byte[]{StyleValidator.isValidSpacing(top) ? Byte.valueOf(top) : null, StyleValidator.isValidSpacing(right) ? Byte.valueOf(right) : null, StyleValidator.isValidSpacing(bottom) ? Byte.valueOf(bottom) : null, StyleValidator.isValidSpacing(left) ? Byte.valueOf(left) : null};
   }

   /**
    * Forwards the three tables with the combined key. Any exception is rethrown with all arguments
    * joined by "/".
    */
   @Override
   public void setAnswerProperties(short answerId, String clientKey, Hashtable properties, Hashtable texts, Hashtable flags) {
      try {
         this.question.setAnswerProperties(AnswerEntry.buildKey(answerId, clientKey), properties, texts, flags);
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)390, answerId + "/" + clientKey + "/" + properties + "/" + texts + "/" + flags, e, (byte)2, moveletId);
      }
   }

   @Override
   public void setDescriptionText(String text) {
      this.question.setDescriptionText(true, text);
   }

   /**
    * Screen failures are reported with their message, so a bad sort column does not stop the
    * script.
    */
   @Override
   public void setTableSorting(byte sortColIdx, boolean sortDesc) {
      try {
         this.question.setTableSorting(sortColIdx, sortDesc);
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)483, "setTableSorting(sortColIdx=" + sortColIdx + ", sortDesc=" + sortDesc + ") failed. " + e.getMessage() + this.questionInfo, null, (byte)2, moveletId));
      }

   }

   /**
    * True when any position held a value other than -1 that came back null, meaning it was
    * rejected. For example, {5, -1} against {5, null} is false, and {5, 9} against {5, null} is
    * true. newValues must be at least as long as originValues.
    */
   public final boolean hasMissingValue(byte[] originValues, Byte[] newValues) {
      boolean hasMissingValue = false;

      for(int i = 0; i < originValues.length; ++i) {
         if(originValues[i] != -1 && newValues[i] == null) {
            hasMissingValue = true;
            break;
         }
      }

      return hasMissingValue;
   }

   /**
    * Creates one dynamic answer per key of texts, fills its optional fields from the other tables
    * under the same key, and adds them all in one addAnswers call. A key whose text form is blank
    * is skipped. Nothing happens without a dynamic template or with an empty texts table.
    */
   @Override
   public void setAnswerProperties(short answerId, Hashtable texts, Hashtable storedValues, Hashtable data, Hashtable subTexts, Hashtable valueInfoTexts, Hashtable valueHintTexts, Hashtable voiceCommands, Hashtable useTextAsVoiceCommands) {
      try {
         AnswerTemplate template = this.questionInfo.getAnswerTemplate(answerId);
         if(template != null && template.dynamic && texts != null && texts.size() > 0) {
            Vector newAnswers = new Vector();
            // Hashtable enumeration order is unspecified, so the new answers are not added in the
            // order the script built the table.
            Enumeration keys = texts.keys();
            while(keys.hasMoreElements()) {
               Object key = keys.nextElement();
               String newClientKey = key.toString();
               // Only the text goes through ValueConverter. The other tables are cast directly, so
               // they must hold String, byte[] or Boolean values, or the cast fails and is
               // rethrown as MelException.
               String text = ValueConverter.toText(texts.get(key));
               if(!DataUtils.isBlank(newClientKey)) {
                  Answer newAnswer = new Answer(this.questionInfo.getOwnerKey(), template, this.questionInfo.getAnswerSettings());
                  newAnswer.clientKey = newClientKey;
                  newAnswer.text = text;
                  if(storedValues != null && storedValues.containsKey(key)) {
                     newAnswer.storedValue = (String)storedValues.get(key);
                  }

                  if(data != null && data.containsKey(key)) {
                     newAnswer.data = (byte[])data.get(key);
                  }

                  if(subTexts != null && subTexts.containsKey(key)) {
                     newAnswer.subText = (String)subTexts.get(key);
                  }

                  if(valueInfoTexts != null && valueInfoTexts.containsKey(key)) {
                     newAnswer.valueInfoText = (String)valueInfoTexts.get(key);
                  }

                  if(valueHintTexts != null && valueHintTexts.containsKey(key)) {
                     newAnswer.valueHintText = (String)valueHintTexts.get(key);
                  }

                  if(voiceCommands != null && voiceCommands.containsKey(key)) {
                     newAnswer.voiceCommand = (String)voiceCommands.get(key);
                  }

                  if(useTextAsVoiceCommands != null && useTextAsVoiceCommands.containsKey(key)) {
                     newAnswer.useTextAsVoiceCommand = (Boolean)useTextAsVoiceCommands.get(key);
                  }

                  newAnswers.add(newAnswer);
               }
            }

            Answer[] answerArray = Answer.toArray(newAnswers);
            this.question.addAnswers(answerArray);
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)389, answerId + "/" + texts + "/" + storedValues, e, (byte)2, moveletId);
      }
   }

   /**
    * Same pattern as setOkTextFont, for the back text fields and backTextStyleChanged.
    */
   @Override
   public void setBackTextFont(byte fontStyle, byte fontSize) {
      QuestionScreen screen = this.question;
      Objects.requireNonNull(screen);
      if(StyleValidator.isValidFontStyle(fontStyle)) {
         screen.backTextFontStyle = new Byte(fontStyle);
         if(screen.executionState.isInEventHandling()) {
            screen.pendingChanges.backTextStyleChanged = true;
         }
      }

      if(StyleValidator.isValidFontSize(fontSize)) {
         screen.backTextFontSize = new Byte(fontSize);
         if(screen.executionState.isInEventHandling()) {
            screen.pendingChanges.backTextStyleChanged = true;
         }
      }

   }

   /**
    * A null string gives null. Otherwise the string is parsed by ColorUtils and boxed, so callers
    * check isValidHexColor before calling.
    */
   public final Integer parseColor(String val) {
      return val != null ? new Integer(ColorUtils.parseHexColor(val)) : null;
   }

   /**
    * Writes only the field; no pendingChanges flag is raised.
    */
   @Override
   public void setBackTextFontColor(String color) {
      if(ColorUtils.isValidHexColor(color)) {
         this.question.backTextFontColor = this.parseColor(color);
      } else {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         MelException failure = new MelException((short)443, "setBackTextFontColor(fontColor=" + color + ") failed. Invalid fontColor value. " + this.questionInfo, (byte)2, moveletId);
         this.errorHandler.reportException(failure);
      }

   }

   /**
    * Same rule as setQuestionTextAlignment: an invalid value is dropped, and titleStyleChanged is
    * raised during event handling.
    */
   @Override
   public void setTitleAlignment(byte alignment) {
      QuestionScreen screen = this.question;
      Objects.requireNonNull(screen);
      if(StyleValidator.isValidAlignment(alignment)) {
         screen.titleAlignment = new Byte(alignment);
         if(screen.executionState.isInEventHandling()) {
            screen.pendingChanges.titleStyleChanged = true;
         }
      }

   }

   /**
    * Acts only during event handling on a screen with a container. It sets dialogHidden and
    * dialogVisible to opposite values and asks the current view to refresh when that view is a
    * RefreshableView. Outside event handling the call does nothing.
    */
   public final void setDialogActive(boolean show) {
      QuestionScreen screen = this.question;
      if(screen.executionState.isInEventHandling()) {
         ScreenContainer container = screen.container;
         if(container != null) {
            container.dialogHidden = !show;
            container.dialogVisible = show;
            ScreenView view = ((ScreenManager)container.project.screenManager).currentView;
            if(view != null && view instanceof RefreshableView) {
               ((RefreshableView)view).refreshRequested = true;
            }
         }

      }
   }

   /**
    * A blank destination is thrown inside the try and rethrown as MelException with the
    * destination. The project field is set only for a non-blank value.
    */
   @Override
   public void setSecondaryBackupDestination(String destination) {
      try {
         if(DataUtils.isBlank(destination)) {
            throw new Exception("The provided destination is not a valid file path.");
         }

         this.project.secondaryBackupDestination = destination;
      } catch (Exception e) {
         Integer moveletId = new Integer(this.movelet.id);
         throw new MelException((short)433, "Error on setting backup flag for destination (" + destination + ")", e, (byte)2, moveletId);
      }
   }

   /**
    * Returns the holder's scope, the same object passed to the superclass constructor.
    */
   @Override
   public Scope getScreenOptions() {
      return this.answerHolder.scope;
   }

   /**
    * All three colors must be valid hex strings. Each one is then stored on the answer, which is
    * marked changed. If any of the three is invalid, no color is applied and one report covers the
    * call.
    */
   @Override
   public void setButtonColors(short answerId, String clientKey, String hexButtonColor, String hexButtonSecondaryColor, String hexButtonPressedColor) {
      try {
         if(ColorUtils.isValidHexColor(hexButtonColor) && ColorUtils.isValidHexColor(hexButtonSecondaryColor) && ColorUtils.isValidHexColor(hexButtonPressedColor)) {
            QuestionScreen screen = this.question;
            Integer buttonColor = this.parseColor(hexButtonColor);
            Integer secondaryColor = this.parseColor(hexButtonSecondaryColor);
            Integer pressedColor = this.parseColor(hexButtonPressedColor);
            Answer answerFound = screen.answers.find(answerId, clientKey);
            boolean found;
            if(answerFound == null) {
               found = false;
            } else {
               if(buttonColor != null || pressedColor != null) {
                  if(buttonColor != null) {
                     answerFound.buttonColor = buttonColor;
                  }

                  if(secondaryColor != null) {
                     answerFound.buttonSecondaryColor = secondaryColor;
                  }

                  if(pressedColor != null) {
                     answerFound.buttonPressedColor = pressedColor;
                  }

                  screen.markAnswerChanged(answerFound);
               }
               found = true;
            }

            if(!found) {
               Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
               this.errorHandler.reportException(new MelException((short)455, "setButtonColors(answerId=" + answerId + ", clientKey=" + clientKey + ", hexButtonColor=" + hexButtonColor + ", hexButtonPressedColor=" + hexButtonPressedColor + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId));
            }
         } else {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            MelException failure = new MelException((short)455, "setButtonColors(answerId=" + answerId + ", clientKey=" + clientKey + ", hexButtonColor=" + hexButtonColor + ", hexButtonPressedColor=" + hexButtonPressedColor + ") failed. Invalid buttonColor/buttonPressedColor value.", (byte)2, moveletId);
            this.errorHandler.reportException(failure);
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)455, "setButtonColors(answerId=" + answerId + ", clientKey=" + clientKey + ", hexButtonColor=" + hexButtonColor + ", hexButtonPressedColor=" + hexButtonPressedColor + ") failed.", e, (byte)3, moveletId);
      }
   }

   /**
    * Same pattern as setOkTextFont, for the title fields and titleStyleChanged.
    */
   @Override
   public void setTitleFont(byte fontStyle, byte fontSize) {
      QuestionScreen screen = this.question;
      Objects.requireNonNull(screen);
      if(StyleValidator.isValidFontStyle(fontStyle)) {
         screen.titleFontStyle = new Byte(fontStyle);
         if(screen.executionState.isInEventHandling()) {
            screen.pendingChanges.titleStyleChanged = true;
         }
      }

      if(StyleValidator.isValidFontSize(fontSize)) {
         screen.titleFontSize = new Byte(fontSize);
         if(screen.executionState.isInEventHandling()) {
            screen.pendingChanges.titleStyleChanged = true;
         }
      }

   }

   /**
    * Same rule as setSecondaryBackupDestination, but writes the primary backupDestination.
    */
   @Override
   public void setBackupDestination(String destination) {
      try {
         if(DataUtils.isBlank(destination)) {
            throw new Exception("The provided destination is not a valid file path.");
         }

         this.project.backupDestination = destination;
      } catch (Exception e) {
         Integer moveletId = new Integer(this.movelet.id);
         throw new MelException((short)433, "Error on setting backup flag for destination " + destination + "(" + e + ")", (byte)2, moveletId);
      }
   }

   @Override
   public int getMoveletId() {
      return this.answerHolder.getMovelet().id;
   }

   /**
    * An invalid button style is reported before the lookup. A valid one is stored boxed and the
    * answer is marked changed.
    */
   @Override
   public void setButtonStyle(short answerId, String clientKey, byte buttonStyle) {
      try {
         if(StyleValidator.isValidButtonStyle(buttonStyle)) {
            QuestionScreen screen = this.question;
            Answer answerFound = screen.answers.find(answerId, clientKey);
            boolean found;
            if(answerFound == null) {
               found = false;
            } else {
               answerFound.buttonStyle = new Byte(buttonStyle);
               screen.markAnswerChanged(answerFound);
               found = true;
            }

            if(!found) {
               Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
               this.errorHandler.reportException(new MelException((short)454, "setButtonStyle(answerId=" + answerId + ", clientKey=" + clientKey + ", buttonStyle=" + buttonStyle + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId));
            }
         } else {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)454, "setButtonStyle(answerId=" + answerId + ", clientKey=" + clientKey + ", buttonStyle=" + buttonStyle + ") failed. Invalid buttonStyle value.", (byte)2, moveletId));
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)454, "setButtonStyle(answerId=" + answerId + ", clientKey=" + clientKey + ", buttonStyle=" + buttonStyle + ") failed.", e, (byte)3, moveletId);
      }
   }

   /**
    * Passes the two values to the screen unchecked, under the combined key.
    */
   @Override
   public void setAnswerPaddingValues(short answerId, String clientKey, byte heightPadding, byte widthPadding) {
      this.question.setAnswerPaddingValues(AnswerEntry.buildKey(answerId, clientKey), heightPadding, widthPadding);
   }

   /**
    * Runs the question's onEnter script when it holds data. A failure is reported with the holder
    * and question info and is not rethrown.
    */
   public void applyStoredData() {
      byte[] script = this.questionInfo.onEnterScript;
      if(hasData(script)) {
         try {
            this.runScript(script);
         } catch (Exception e) {
            Integer moveletId = new Integer(this.movelet.id);
            this.errorHandler.reportException(new MelException((short)359, "" + this.answerHolder + "/" + this.questionInfo, e, (byte)2, moveletId));
         }

      }
   }

   /**
    * Custom properties are passed to the superclass only outside event handling. Inside it, the
    * call is reported with a cause that states the restriction, and nothing is set.
    */
   @Override
   public void setCustomProperty(short answerId, String key, Object value) {
      if(!this.question.executionState.isInEventHandling()) {
         super.setCustomProperty(answerId, key, value);
      } else {
         Integer moveletId = new Integer(this.movelet.id);
         Exception cause = new Exception("It is not allowed to set customization properties in OnScreenValueChange or ExternalEvent expressions.");
         this.errorHandler.reportException(new MelException((short)414, "Exception occured upon setting custom property: " + answerId, cause, (byte)2, moveletId));
      }

   }

   /**
    * Same checks as setLabelFontColor, applied to the value font color field.
    */
   @Override
   public void setValueFontColor(short answerId, String clientKey, String color) {
      try {
         if(ColorUtils.isValidHexColor(color)) {
            QuestionScreen screen = this.question;
            Integer fontColor = this.parseColor(color);
            Answer answerFound = screen.answers.find(answerId, clientKey);
            boolean found;
            if(answerFound == null) {
               found = false;
            } else {
               answerFound.valueFontColor = fontColor;
               screen.markAnswerChanged(answerFound);
               found = true;
            }

            if(!found) {
               Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
               this.errorHandler.reportException(new MelException((short)447, "setValueFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + color + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId));
            }
         } else {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)447, "setValueFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + color + ") failed. Invalid fontColor value.", (byte)2, moveletId));
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)447, "setValueFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + color + ") failed.", e, (byte)3, moveletId);
      }
   }

   /**
    * Goes through the question's rules whose afterEvent matches the argument. For each rule whose
    * non-empty condition evaluates true, it runs the action, attaches parameters and appends the
    * rule to matchedRules. A matching rule with mode 1 ends the scan. A failing rule is reported
    * with its index, and the scan continues.
    */
   public void collectAnswers(Vector matchedRules, Hashtable parameters, boolean afterEvent) {
      ScriptRule[] rules = this.questionInfo.getRules();
      if(rules != null) {
         o_2.p(rules, 0, rules.length - 1, null);

         for(int index = 0; index < rules.length; ++index) {
            ScriptRule rule = rules[index];
            if(afterEvent == rule.afterEvent) {
               byte[] condition = rule.condition;
               if(hasData(condition)) {
                  try {
                     if(this.evaluateCondition(condition)) {
                        this.runScript(rule.action);
                        // The same parameters table is attached to every rule matched in this
                        // call.
                        rule.parameters = parameters;
                        matchedRules.addElement(rule);
                        if(rule.mode == 1) {
                           return;
                        }
                     }
                  } catch (Exception e) {
                     Integer moveletId = new Integer(this.movelet.id);
                     this.errorHandler.reportException(new MelException((short)363, "" + this.answerHolder + "/" + this.questionInfo + "/" + index, e, (byte)2, moveletId));
                  }
               }
            }
         }
      }

   }

   /**
    * An invalid style is thrown inside the try, so it is rethrown as MelException, while a missing
    * answer is only reported.
    */
   @Override
   public void setDateFormat(short answerId, String clientKey, byte dateFormatStyle) {
      try {
         if(!StyleValidator.isValidDateFormatStyle(dateFormatStyle)) {
            throw new Exception("DateFormatStyle must be a value between 0 and 2.");
         }

         QuestionScreen screen = this.question;
         Byte style = dateFormatStyle;
         Answer answerFound = screen.answers.find(answerId, clientKey);
         boolean found;
         if(answerFound == null) {
            found = false;
         } else {
            answerFound.dateFormatStyle = style;
            screen.markAnswerChanged(answerFound);
            found = true;
         }

         if(!found) {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            MelException failure = new MelException((short)407, "setDateFormat(answerId=" + answerId + ", clientKey=" + clientKey + ", dateFormatStyle=" + dateFormatStyle + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId);
            this.errorHandler.reportException(failure);
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)407, "setDateFormat(answerId=" + answerId + ", clientKey=" + clientKey + ", dateFormatStyle=" + dateFormatStyle + ") failed. " + this.questionInfo, e, (byte)3, moveletId);
      }
   }

   /**
    * Stores the hint text as given, null included. A missing answer is reported, and exceptions
    * are rethrown.
    */
   @Override
   public void setValueHintText(short answerId, String clientKey, String hintText) {
      try {
         QuestionScreen screen = this.question;
         Answer answerFound = screen.answers.find(answerId, clientKey);
         boolean found = false;
         if(answerFound != null) {
            answerFound.valueHintText = hintText;
            screen.markAnswerChanged(answerFound);
            found = true;
         }

         if(!found) {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            MelException failure = new MelException((short)404, "setValueHintText(answerId=" + answerId + ", clientKey=" + clientKey + ", valueHintText=" + hintText + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId);
            this.errorHandler.reportException(failure);
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)404, "setValueHintText(answerId=" + answerId + ", clientKey=" + clientKey + ", valueHintText=" + hintText + ") failed. " + this.questionInfo, e, (byte)3, moveletId);
      }
   }

   /**
    * Reads byKey directly and calls no markAnswerChanged. An unknown key is ignored.
    */
   @Override
   public void setDialogAnswerPosition(short answerId, String clientKey, byte position) {
      QuestionScreen screen = this.question;
      String key = AnswerEntry.buildKey(answerId, clientKey);
      Answer answer = (Answer)screen.answers.byKey.get(key);
      if(answer != null) {
         // The byte is widened to short with its sign kept, so -1 is stored as -1.
         short newPosition = (short)position;
         // Only dialog answers can be repositioned; other answers are left unchanged.
         try {
            if(answer.dialog == null) {
               throw new IllegalArgumentException("Position can only be changed on dialog answers.");
            }

            answer.position = newPosition;
         } catch (IllegalArgumentException e) {
         }
      }

   }

   /**
    * changed starts true, so an accepted size by itself marks the answer. When the size is invalid
    * or refused, changed falls back to whether the style was set.
    */
   @Override
   public void setValueHintFont(short answerId, String clientKey, byte fontStyle, byte fontSize) {
      QuestionScreen screen = this.question;
      Answer answerFound = screen.answers.find(answerId, clientKey);
      if(answerFound != null) {
         boolean styleChanged = false;
         boolean changed = true;
         if(StyleValidator.isValidFontStyle(fontStyle)) {
            answerFound.valueHintFontStyle = fontStyle;
            styleChanged = true;
         }

         if(StyleValidator.isValidFontSize(fontSize)) {
            // Sizes from XLARGE upwards are limited for text-input like items
            if(fontSize < 4) {
               answerFound.valueHintFontSize = fontSize;
            } else if(!QuestionTypes.isTextInputType(screen.questionType)) {
               answerFound.valueHintFontSize = fontSize;
            } else if(KeyUtils.supportsLargeHintFont(screen.questionType, answerFound.constraint)) {
               answerFound.valueHintFontSize = fontSize;
            } else {
               // This report goes to the screen's errorHandler and carries no movelet id.
               MelException failure = new MelException((short)475, "Value hint text font sizes larger or equal XLARGE are not supported for text-input like items. (answerId=" + answerFound.answerId + ", clientKey=" + answerFound.clientKey, null, (byte)2);
               screen.errorHandler.reportException(failure);
               changed = styleChanged;
            }
         } else {
            changed = styleChanged;
         }

         if(changed) {
            screen.markAnswerChanged(answerFound);
         }
      }

   }

   /**
    * Walks every key of the entries table and clears the flag on each flagged answer. Answers that
    * were not flagged are not marked changed.
    */
   @Override
   public void clearAnswerFlags() {
      QuestionScreen screen = this.question;
      Enumeration keys = screen.answers.entries.keys();
      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         Answer answer = screen.answers.findByKey(key);
         if(answer != null && answer.flagged) {
            answer.flagged = false;
            screen.markAnswerChanged(answer);
         }
      }

   }

   /**
    * Writes the sub-label font style and size. Invalid values are skipped and a missing answer is
    * ignored, both without a report.
    */
   @Override
   public void setAnswerStyleFlag(short answerId, String clientKey, byte fontStyle, byte fontSize) {
      QuestionScreen screen = this.question;
      Answer answerFound = screen.answers.find(answerId, clientKey);
      if(answerFound != null) {
         boolean changed = false;
         if(StyleValidator.isValidFontStyle(fontStyle)) {
            changed = true;
            answerFound.subLabelFontStyle = fontStyle;
         }

         if(StyleValidator.isValidFontSize(fontSize)) {
            changed = true;
            answerFound.subLabelFontSize = fontSize;
         }

         if(changed) {
            screen.markAnswerChanged(answerFound);
         }
      }

   }

   /**
    * Uses the template's client key, so only the answer with that key is deleted. An unknown id
    * does nothing.
    */
   @Override
   public void removeAnswer(short answerId) {
      AnswerTemplate template = this.questionInfo.getAnswerTemplate(answerId);
      if(template != null) {
         this.deleteAnswer(answerId, template.clientKey);
      }

   }

   /**
    * Same checks as setLabelFontColor, applied to the value info font color field.
    */
   @Override
   public void setValueInfoFontColor(short answerId, String clientKey, String color) {
      try {
         if(ColorUtils.isValidHexColor(color)) {
            QuestionScreen screen = this.question;
            Integer fontColor = this.parseColor(color);
            Answer answerFound = screen.answers.find(answerId, clientKey);
            boolean found;
            if(answerFound == null) {
               found = false;
            } else {
               answerFound.valueInfoFontColor = fontColor;
               screen.markAnswerChanged(answerFound);
               found = true;
            }

            if(!found) {
               Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
               this.errorHandler.reportException(new MelException((short)448, "setValueInfoFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + color + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId));
            }
         } else {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)448, "setValueInfoFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + color + ") failed. Invalid fontColor value.", (byte)2, moveletId));
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)448, "setValueInfoFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + color + ") failed.", e, (byte)3, moveletId);
      }
   }

   /**
    * Exceptions from the screen are wrapped and rethrown with the answer id and client key.
    */
   @Override
   public void deleteAnswer(short answerId, String clientKey) {
      try {
         this.question.deleteAnswer(AnswerEntry.buildKey(answerId, clientKey));
      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)395, answerId + "/" + clientKey, e, (byte)2, moveletId);
      }

   }

   @Override
   public void markAnswerHidden(short answerId, String clientKey) {
      this.question.markAnswerHidden(AnswerEntry.buildKey(answerId, clientKey));
   }

   /**
    * Stores the info text as given. A missing answer is reported, and exceptions are rethrown.
    */
   @Override
   public void setValueInfoText(short answerId, String clientKey, String infoText) {
      try {
         QuestionScreen screen = this.question;
         Answer answerFound = screen.answers.find(answerId, clientKey);
         boolean found = false;
         if(answerFound != null) {
            answerFound.valueInfoText = infoText;
            screen.markAnswerChanged(answerFound);
            found = true;
         }

         if(!found) {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            MelException failure = new MelException((short)406, "setValueInfoText(answerId=" + answerId + ", clientKey=" + clientKey + ", valueInfoText=" + infoText + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo.toString(), null, (byte)2, moveletId);
            this.errorHandler.reportException(failure);
         }

      } catch (Exception e) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         throw new MelException((short)406, "setValueInfoText(answerId=" + answerId + ", clientKey=" + clientKey + ", valueInfoText=" + infoText + ") failed. " + this.questionInfo, e, (byte)3, moveletId);
      }
   }

   /**
    * Exceptions from the screen are caught and dropped, so closing never fails toward the script.
    */
   @Override
   public void closeSession() {
      try {
         this.question.closeSession();
      } catch (Exception e) {
      }

   }

   /**
    * Null when the screen has no last answer; otherwise that entry's client key.
    */
   @Override
   public String getLastAnswerClientKey() {
      AnswerEntry entry = this.question.lastAnswer;
      return entry != null ? entry.clientKey : null;
   }

   @Override
   public void onScreenLeave() {
      this.question.onScreenLeave();
   }

   /**
    * Same structure as setLabelVerticalAlignment, but writes valueVerticalAlignment and reports
    * under its own code.
    */
   @Override
   public void setValueVerticalAlignment(short answerId, String clientKey, byte verticalAlignment) {
      if(!StyleValidator.isValidVerticalAlignment(verticalAlignment)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         MelException failure = new MelException((short)477, "setValueVerticalAlignment(answerId=" + answerId + ", clientKey=" + clientKey + ", vAlign=" + verticalAlignment + ") failed. Invalid value for parameter verticalAlignment. " + this.questionInfo, null, (byte)2, moveletId);
         this.errorHandler.reportException(failure);
      } else {
         QuestionScreen screen = this.question;
         boolean found = false;
         Answer answerFound = screen.answers.find(answerId, clientKey);
         if(answerFound != null) {
            answerFound.valueVerticalAlignment = verticalAlignment;
            screen.markAnswerChanged(answerFound);
            found = true;
         }

         if(!found) {
            Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
            this.errorHandler.reportException(new MelException((short)477, "setValueVerticalAlignment(answerId=" + answerId + ", clientKey=" + clientKey + ", vAlign=" + verticalAlignment + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.questionInfo, null, (byte)2, moveletId));
         }
      }

   }

   /**
    * Returns the boxed id of the last answer, or null when there is none.
    */
   @Override
   public Short getLastAnswerId() {
      AnswerEntry entry = this.question.lastAnswer;
      return entry != null ? entry.getId() : null;
   }

   @Override
   public void resetAnswer(short answerId, String clientKey) {
      this.question.resetAnswer(AnswerEntry.buildKey(answerId, clientKey));
   }

   /**
    * Refused only inside a screen value change handled with valueChangeMode 1; that case is
    * reported at the end. Otherwise it gathers and validates the dialog's answers, posts a
    * ModalDialogSpec to the UI handler, waits, reads the values back from the result views and
    * passes them to the onDialogClose script.
    */
   @Override
   public void showModalDialog(byte dialogId, boolean cancelable, String title, String message, Byte icon, String cancelText, String okText) {
      QuestionScreen screen = this.question;
      if(!screen.executionState.isInScreenValueChange() || screen.valueChangeMode != 1) {
         Answer[] dialogAnswers = Answer.toArray((Vector)screen.answers.byDialog.get(new Byte(dialogId)));
         // The icon byte is offset by 228 to give the resource id; for example, icon 3 reads
         // resource 231. A null icon gives no resource.
         Object iconResource = icon != null ? screen.resources.getResource((short)(icon.byteValue() + 228)) : null;
         // A blank cancel or OK text falls back to the localized command texts.
         String cancelLabel = !DataUtils.isBlank(cancelText) ? cancelText : screen.project.localization.getText("command-cancel");
         String okLabel = !DataUtils.isBlank(okText) ? okText : screen.project.localization.getText("command-ok");
         Vector validAnswers = new Vector();

         for(int index = 0; index < dialogAnswers.length; ++index) {
            Answer dialogAnswer = dialogAnswers[index];
            // An answer that fails KeyUtils.validateItem is reported and left out of the dialog,
            // and the others continue.
            String problem = KeyUtils.validateItem(screen.questionType, dialogAnswer, screen.formats);
            if(DataUtils.isBlank(problem)) {
               validAnswers.add(dialogAnswer);
            } else {
               String problemText = "The answer with answerId=" + dialogAnswer.answerId + ", clientKey=" + dialogAnswer.clientKey + " does not define a valid item. " + problem;
               MelException failure = new MelException((short)283, problemText, null, (byte)2);
               screen.errorHandler.reportException(failure);
            }
         }

         o_2.n(validAnswers, 0, validAnswers.size() - 1);
         Answer[] items = Answer.toArray(validAnswers);
         Hashtable formats = screen.formats;
         Project project = screen.project;
         ModalDialogSpec dialog = new ModalDialogSpec(dialogId, items, iconResource, title, message, cancelable, cancelLabel, okLabel, formats, project);
         ScreenManager screenManager = (ScreenManager)screen.project.screenManager;
         Objects.requireNonNull(screenManager);
         StyleProvider animations = AppContext.getInstance().application.settings.ui.theme.animations;
         Object enterAnimation = animations.getEnterAnimation(false);
         Object exitAnimation = animations.getExitAnimation(false);
         // The flag is set before posting, so the wait loop cannot see a false left over from an
         // earlier dialog.
         screenManager.dialogPending = true;
         screenManager.host.handler.post(new ShowDialogTask(screenManager, dialog, enterAnimation, exitAnimation));

         // Block until the UI thread has closed the dialog
         while(screenManager.dialogPending) {
            try {
               Thread.currentThread();
               // Polls every 100 ms, and interrupts are swallowed. If this ran on the thread the
               // handler posts to, the task could not run and the loop would never end.
               Thread.sleep(100L);
            } catch (Exception e) {
            }
         }

         // Read only after dialogPending has been cleared, so the result belongs to this dialog.
         ModalDialogResult result = screenManager.dialogResult;
         boolean confirmed = result.confirmed;
         Vector values = new Vector();
         Iterator<View> views = result.answerViews.iterator();

         while(views.hasNext()) {
            // Each row carries its constraint, answer id, client key and view index as view tags,
            // and the constraint decides how the value is read.
            AnswerRow row = (AnswerRow)(View)views.next();
            byte constraint = (Byte)row.getTag(R.id.tag_constraint);
            short rowAnswerId = (Short)row.getTag(R.id.tag_answer_id);
            String rowClientKey = (String)row.getTag(R.id.tag_answer_client_key);
            int viewIndex = (Integer)row.getTag(R.id.tag_view_index);
            // Constraints 0 to 5 and 7 read the EditText text, and 6 reads the selected item key.
            // 18 and 23 to 24 read the input's value, 28 reads the raw text, and 38 reads the
            // checked radio key. Any other constraint adds no value.
            switch(constraint) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
               case 7: {
                  String text = ((EditText)row.getValueView()).getText().toString();
                  values.add(new DialogAnswerValue(rowAnswerId, rowClientKey, text));
                  break;
               }
               case 6: {
                  String selectedKey = ((ItemSelector)row.getValueView()).getSelectedAnswerItemClientKey();
                  values.add(new DialogAnswerValue(rowAnswerId, rowClientKey, selectedKey));
                  break;
               }
               case 11:
               case 60: {
                  // A selected checkable gives "X" and an unselected one gives the empty string.
                  String checked = "";
                  if(((CheckableInput)row.getValueView()).isSelected()) {
                     checked = "X";
                  }

                  values.add(new DialogAnswerValue(rowAnswerId, rowClientKey, checked));
                  break;
               }
               case 18: {
                  String value = ((ValueInput)row.getValueView()).getValue();
                  values.add(new DialogAnswerValue(rowAnswerId, rowClientKey, value));
                  break;
               }
               case 23:
               case 24: {
                  String value = ((RangeInput)row.getValueView()).getValue();
                  values.add(new DialogAnswerValue(rowAnswerId, rowClientKey, value));
                  break;
               }
               case 28: {
                  String text = ((AutoSuggestEditText)row.getValueView()).getText().toString();
                  values.add(new DialogAnswerValue(rowAnswerId, rowClientKey, text));
                  break;
               }
               case 29: {
                  // Map the typed text back to the key of the matching suggestion
                  String text = ((AutoSuggestEditText)row.getValueView()).getText().toString();
                  // Every suggestion whose text matches adds a value. Duplicate texts therefore
                  // add several entries for one row, and in the table built below the last one
                  // wins.
                  Suggestion[] suggestions = result.suggestions.getSuggestions(viewIndex);
                  boolean matched = false;

                  for(int index = 0; index < suggestions.length; ++index) {
                     if(suggestions[index].text.equals(text)) {
                        String suggestionKey = suggestions[index].key;
                        values.add(new DialogAnswerValue(rowAnswerId, rowClientKey, suggestionKey));
                        matched = true;
                     }
                  }

                  if(!matched) {
                     // With no match the row still gets an entry, with the empty string as its
                     // value.
                     values.add(new DialogAnswerValue(rowAnswerId, rowClientKey, ""));
                  }
                  break;
               }
               case 38: {
                  String checkedKey = ((RadioGroupView)row.getValueView()).getCheckedRadioButtonKey();
                  values.add(new DialogAnswerValue(rowAnswerId, rowClientKey, checkedKey));
                  break;
               }
               default:
                  break;
            }
         }

         int size = values.size();
         DialogAnswerValue[] answerValues = new DialogAnswerValue[size];

         for(int index = 0; index < values.size(); ++index) {
            answerValues[index] = (DialogAnswerValue)values.get(index);
         }

         Hashtable valuesByAnswerId = new Hashtable();

         for(int index = 0; index < size; ++index) {
            // Each DialogAnswerValue is used as an AnswerEntry. A row whose combined key no longer
            // resolves on the screen is dropped.
            AnswerEntry entry = answerValues[index];
            if(screen.answers.lookup(AnswerEntry.buildKey(entry.answerId, entry.clientKey)) != null) {
               // The table is nested: answer id as a decimal string, then client key to value. For
               // example, answer 7 with key "a" checked gives {"7": {"a": "X"}}.
               Hashtable valuesByClientKey = (Hashtable)valuesByAnswerId.get(Short.toString(entry.getId().shortValue()));
               if(valuesByClientKey == null) {
                  valuesByClientKey = new Hashtable();
                  valuesByAnswerId.put(Short.toString(entry.getId().shortValue()), valuesByClientKey);
               }

               valuesByClientKey.put(entry.clientKey, entry.getValue());
            }
         }

         // The script receives the dialog id, the confirmed flag and the nested table, in that
         // order.
         Object[] arguments = new Object[]{new Byte(dialogId), confirmed, valuesByAnswerId};
         // The script is run by the screen's own runner, which is used for its questionInfo, error
         // handler and movelet id.
         MoveletMELRunner runner = screen.melRunner;
         byte[] script = runner.questionInfo.onDialogCloseScript;
         if(hasData(script)) {
            try {
               runner.invokeScript(runner.loadScript(script), arguments);
               return;
            } catch (Exception e) {
               Integer moveletId = new Integer(runner.movelet.id);
               runner.errorHandler.reportException(new MelException((short)409, "" + runner.answerHolder + "/" + runner.questionInfo, e, (byte)2, moveletId));
               return;
            }
         }
         return;
      }

      // The refusal is reported with the movelet id from the screen's context, and no dialog is
      // shown.
      Integer moveletId = new Integer(screen.context.getMovelet().id);
      ErrorHandler handler = screen.errorHandler;
      String failureText = "Failure on showModalDialog(dialogId=" + dialogId + "). Cannot be executed in the context of a synchronous handled ScreenValueChangeEvent." + screen.questionInfo;
      handler.reportException(new MelException((short)478, failureText, (byte)2, moveletId));
   }

   @Override
   public void setTouchEnabled(boolean enabled) {
      this.question.setTouchEnabled(true, enabled);
   }

   /**
    * Clears the flag only on a flagged answer, so an unflagged or missing one is not marked
    * changed.
    */
   @Override
   public void clearAnswerFlag(short answerId, String clientKey) {
      QuestionScreen screen = this.question;
      String key = AnswerEntry.buildKey(answerId, clientKey);
      Answer answer = screen.answers.findByKey(key);
      if(answer != null && answer.flagged) {
         answer.flagged = false;
         screen.markAnswerChanged(answer);
      }

   }

   @Override
   public void setScreenVisible(boolean visible) {
      this.question.setScreenVisible(true, visible);
   }

   @Override
   public void setFirstRequest() {
      this.project.firstRequest = true;
   }

   /**
    * The state check comes first, so outside onEnterAssignment even an unknown answer gets the
    * state message. The groupId range is -1 to 127, the same as in setHorGroupId.
    */
   @Override
   public void setGroupId(short answerId, String clientKey, byte groupId) {
      QuestionScreen screen = this.question;
      String errorMessage = null;
      if(!screen.executionState.isOnEnterAssignment()) {
         errorMessage = new String("Can only be executed in MEL onEnterAssignment.");
      } else {
         boolean isGroupIdValid = groupId >= -1 && groupId <= 127;
         if(!isGroupIdValid) {
            errorMessage = new String("Invalid groupId.");
         } else {
            Answer answerFound = screen.answers.find(answerId, clientKey);
            if(answerFound != null) {
               answerFound.groupId = groupId;
            } else {
               errorMessage = new String("Could not find answer with given answerId & clientKey.");
            }
         }
      }

      if(!DataUtils.isBlank(errorMessage)) {
         Integer moveletId = new Integer(this.answerHolder.getMovelet().id);
         this.errorHandler.reportException(new MelException((short)467, "Failure on setGroupId(answerId=" + answerId + ", clientKey=" + clientKey + ", groupId=" + groupId + "): " + errorMessage, (byte)2, moveletId));
      }
   }

   /**
    * Returns fixed text that includes no state.
    */
   @Override
   public String toString() {
      return "MoveletMELRunner=[]";
   }
}
