/*
 * Maps 67 persistent model classes to their generated proxy classes, so generic Realm code can
 * work with any of them through a Class object alone. MODEL_CLASSES and
 * getExpectedObjectSchemaInfoMap list the classes. Each dispatch method compares the incoming
 * class with every model class by exact equality and then calls the matching proxy's static helper
 * or constructor. copyOrUpdate takes the superclass when the object is a proxy, createDetachedCopy
 * always takes the superclass, and createColumnInfo, h and newInstance receive the class directly.
 * A class outside the list falls through to the exception built by getMissingProxyClassException,
 * and newInstance brackets proxy construction between set and clear on a shared object context.
 */
package io.realm;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@RealmModule
public class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * Holds the fixed set of model classes this mediator handles, and getModelClasses hands out
     * this same object rather than a copy. Because the set is wrapped by
     * Collections.unmodifiableSet, a caller that tries to add or remove a class gets an
     * UnsupportedOperationException, so the list can only change by editing the static block
     * below. Its 67 entries are the same classes that getExpectedObjectSchemaInfoMap uses as keys,
     * and each one has a branch in every dispatch chain.
     */
    public static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // 67 is only the initial capacity and matches the number of classes added. HashMap, which
        // backs HashSet, rounds 67 up to a table of 128 slots, so with the default load factor of
        // 0.75 the set holds up to 96 entries before it resizes. The figure does not need to
        // change when a class is added, because the set grows as needed.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(67);
        // The order of these add calls does not matter. A HashSet keeps no insertion order, so
        // iterating over MODEL_CLASSES follows hash order, and callers must not rely on the
        // alphabetical listing here. Adding the same class twice leaves the set unchanged, because
        // add returns false for a duplicate.
        modelClasses.add(com.torritra.commons.persistent.model.BadgeListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.BadgeModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.BookmarkModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.CardModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.CardsListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.ChallengeJoinedStatsModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.ChallengeListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.ChallengeModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.ChallengeProfileModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.ChallengeRankingModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.ChallengeRankingsListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.ChallengeStatsModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.ChallengeUserModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.CollectionLessonModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.CollectionModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.ContextNotificationModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.DictionariesAvailableListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.DictionariesAvailableModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.DictionaryLocaleListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.DictionaryLocaleModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.DictionaryLocalesList.class);
        modelClasses.add(com.torritra.commons.persistent.model.DictionaryModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.HintModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.HomeCollectionListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.HomeLessonListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.HomeLessonModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.LanguageContextModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.LanguageModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.LanguageProgressModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.LanguagesContextsListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.LessonContentModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.LessonTranslationModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.LessonUserCompletedModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.LessonUserLikedModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.MembershipGroupModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.MilestoneListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.MilestoneModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.MilestoneStatsModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.ParagraphModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.PlaylistLessonListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.ProfileModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.ProfilesModel.class);
        // These three classes live in the model.realm subpackage, unlike the rest, and only the
        // fully qualified name tells them apart here. Their generated proxy names carry the extra
        // segment, as in com_torritra_commons_persistent_model_realm_RealmBooleanRealmProxy.
        modelClasses.add(com.torritra.commons.persistent.model.realm.RealmBoolean.class);
        modelClasses.add(com.torritra.commons.persistent.model.realm.RealmInteger.class);
        modelClasses.add(com.torritra.commons.persistent.model.realm.RealmString.class);
        modelClasses.add(com.torritra.commons.persistent.model.RecentLessonModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.RecentLessonsModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.SentenceModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.ShelvesModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.SocialSettingsModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.SocialSettingsNetworkModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.SocialSettingsTypeModel.class);
        // StudyStatsTorriTraCountModel is added ahead of StudyStatsModel, out of alphabetical
        // order. Position has no effect, because neither the set nor any equality chain depends on
        // order for its result.
        modelClasses.add(com.torritra.commons.persistent.model.StudyStatsTorriTraCountModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.StudyStatsModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.TagsListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.TempTextPagesModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.TokenModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.TranslationDataModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.TranslationListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.TranslationModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.TransliterationListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.TransliterationModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.UserDictionariesListModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.UserLimitsModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.VocabularyCardsModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.WordModel.class);
        modelClasses.add(com.torritra.commons.persistent.model.WordsListModel.class);
        // The wrapping happens after the last add, inside a static initializer that runs once when
        // the class is initialized, so the final field is assigned exactly once with the complete
        // set. The unwrapped local modelClasses goes out of scope at the end of the block, so no
        // other code holds a reference to the backing set.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Hands obj, the update flag, the cache map and the flags set to the static copyOrUpdate of
     * the proxy that matches obj's model class. The method passes these values through unchanged,
     * so their meaning is whatever the proxy helpers give them. The result goes through
     * clazz.cast, which checks at run time that the proxy returned an instance of the model type
     * before the method returns it as E.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (obj instanceof RealmObjectProxy)
            ? (Class<E>) obj.getClass().getSuperclass()
            : (Class<E>) obj.getClass();

        // clazz is tested against each model class in turn with equals, which for Class objects is
        // an identity check; the first match wins and the chain stops. For example, for a
        // CardModel proxy the superclass step yields CardModel, so the first three tests fail and
        // the fourth branch runs. A null obj never reaches this point: the instanceof test is
        // false for null, and obj.getClass() then throws a NullPointerException.
        if (clazz.equals(com.torritra.commons.persistent.model.BadgeListModel.class)) {
            // Each branch reads realm.j inside its own block instead of once before the chain.
            // Only the matching branch runs, so the read still happens once per call. A null realm
            // fails here with a NullPointerException, after the class has already been matched.
            RealmSchema schema = realm.j;
            // In every branch of this method, schema.a() is called before schema.f.a(...). Keep
            // that order when a branch is added or edited.
            schema.a();
            // The value from schema.f.a is cast to BadgeListModelColumnInfo, the column-info type
            // nested in this model's proxy; if the runtime type differs, a ClassCastException is
            // raised before the proxy is called. The cast of obj to BadgeListModel matches because
            // clazz equals BadgeListModel, so obj is either that class or a proxy whose superclass
            // it is.
            return clazz.cast(com_torritra_commons_persistent_model_BadgeListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_BadgeListModelRealmProxy.BadgeListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.BadgeListModel.class), (com.torritra.commons.persistent.model.BadgeListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.BadgeModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            // A proxy's name is the model's fully qualified name with dots replaced by
            // underscores, followed by RealmProxy. So BadgeModel in
            // com.torritra.commons.persistent.model maps to
            // com_torritra_commons_persistent_model_BadgeModelRealmProxy, and its column-info type
            // is the nested BadgeModelColumnInfo.
            return clazz.cast(com_torritra_commons_persistent_model_BadgeModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_BadgeModelRealmProxy.BadgeModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.BadgeModel.class), (com.torritra.commons.persistent.model.BadgeModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.BookmarkModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_BookmarkModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_BookmarkModelRealmProxy.BookmarkModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.BookmarkModel.class), (com.torritra.commons.persistent.model.BookmarkModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.CardModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            // Both a plain CardModel and a managed CardModel proxy end up here. The first because
            // its own class is CardModel, the second because the superclass step turns the proxy
            // class back into CardModel.
            return clazz.cast(com_torritra_commons_persistent_model_CardModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_CardModelRealmProxy.CardModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.CardModel.class), (com.torritra.commons.persistent.model.CardModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.CardsListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_CardsListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_CardsListModelRealmProxy.CardsListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.CardsListModel.class), (com.torritra.commons.persistent.model.CardsListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeJoinedStatsModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_ChallengeJoinedStatsModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_ChallengeJoinedStatsModelRealmProxy.ChallengeJoinedStatsModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.ChallengeJoinedStatsModel.class), (com.torritra.commons.persistent.model.ChallengeJoinedStatsModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_ChallengeListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_ChallengeListModelRealmProxy.ChallengeListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.ChallengeListModel.class), (com.torritra.commons.persistent.model.ChallengeListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            // Each branch names the model class four times: in the equality test, in the
            // schema.f.a lookup, in the cast of obj and through the proxy and column-info names.
            // All four must agree, or a cast fails at run time with a ClassCastException.
            return clazz.cast(com_torritra_commons_persistent_model_ChallengeModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_ChallengeModelRealmProxy.ChallengeModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.ChallengeModel.class), (com.torritra.commons.persistent.model.ChallengeModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeProfileModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_ChallengeProfileModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_ChallengeProfileModelRealmProxy.ChallengeProfileModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.ChallengeProfileModel.class), (com.torritra.commons.persistent.model.ChallengeProfileModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeRankingModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_ChallengeRankingModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_ChallengeRankingModelRealmProxy.ChallengeRankingModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.ChallengeRankingModel.class), (com.torritra.commons.persistent.model.ChallengeRankingModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeRankingsListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_ChallengeRankingsListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_ChallengeRankingsListModelRealmProxy.ChallengeRankingsListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.ChallengeRankingsListModel.class), (com.torritra.commons.persistent.model.ChallengeRankingsListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeStatsModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_ChallengeStatsModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_ChallengeStatsModelRealmProxy.ChallengeStatsModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.ChallengeStatsModel.class), (com.torritra.commons.persistent.model.ChallengeStatsModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeUserModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_ChallengeUserModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_ChallengeUserModelRealmProxy.ChallengeUserModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.ChallengeUserModel.class), (com.torritra.commons.persistent.model.ChallengeUserModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.CollectionLessonModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_CollectionLessonModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_CollectionLessonModelRealmProxy.CollectionLessonModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.CollectionLessonModel.class), (com.torritra.commons.persistent.model.CollectionLessonModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.CollectionModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_CollectionModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_CollectionModelRealmProxy.CollectionModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.CollectionModel.class), (com.torritra.commons.persistent.model.CollectionModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ContextNotificationModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_ContextNotificationModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_ContextNotificationModelRealmProxy.ContextNotificationModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.ContextNotificationModel.class), (com.torritra.commons.persistent.model.ContextNotificationModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionariesAvailableListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_DictionariesAvailableListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_DictionariesAvailableListModelRealmProxy.DictionariesAvailableListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.DictionariesAvailableListModel.class), (com.torritra.commons.persistent.model.DictionariesAvailableListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionariesAvailableModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_DictionariesAvailableModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_DictionariesAvailableModelRealmProxy.DictionariesAvailableModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.DictionariesAvailableModel.class), (com.torritra.commons.persistent.model.DictionariesAvailableModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocaleListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_DictionaryLocaleListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_DictionaryLocaleListModelRealmProxy.DictionaryLocaleListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.DictionaryLocaleListModel.class), (com.torritra.commons.persistent.model.DictionaryLocaleListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocaleModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            // DictionaryLocaleModel, DictionaryLocaleListModel and DictionaryLocalesList are three
            // distinct classes with near-identical names. Each has its own proxy and column-info
            // type, so a branch copied from one to another must have all of its references
            // renamed.
            return clazz.cast(com_torritra_commons_persistent_model_DictionaryLocaleModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_DictionaryLocaleModelRealmProxy.DictionaryLocaleModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.DictionaryLocaleModel.class), (com.torritra.commons.persistent.model.DictionaryLocaleModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocalesList.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            // DictionaryLocalesList lacks the Model suffix, and the generated names follow the
            // simple name as written: DictionaryLocalesListRealmProxy and
            // DictionaryLocalesListColumnInfo.
            return clazz.cast(com_torritra_commons_persistent_model_DictionaryLocalesListRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_DictionaryLocalesListRealmProxy.DictionaryLocalesListColumnInfo) schema.f.a(com.torritra.commons.persistent.model.DictionaryLocalesList.class), (com.torritra.commons.persistent.model.DictionaryLocalesList) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_DictionaryModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_DictionaryModelRealmProxy.DictionaryModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.DictionaryModel.class), (com.torritra.commons.persistent.model.DictionaryModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.HintModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_HintModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_HintModelRealmProxy.HintModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.HintModel.class), (com.torritra.commons.persistent.model.HintModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.HomeCollectionListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_HomeCollectionListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_HomeCollectionListModelRealmProxy.HomeCollectionListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.HomeCollectionListModel.class), (com.torritra.commons.persistent.model.HomeCollectionListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.HomeLessonListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_HomeLessonListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_HomeLessonListModelRealmProxy.HomeLessonListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.HomeLessonListModel.class), (com.torritra.commons.persistent.model.HomeLessonListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.HomeLessonModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_HomeLessonModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_HomeLessonModelRealmProxy.HomeLessonModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.HomeLessonModel.class), (com.torritra.commons.persistent.model.HomeLessonModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageContextModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_LanguageContextModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_LanguageContextModelRealmProxy.LanguageContextModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.LanguageContextModel.class), (com.torritra.commons.persistent.model.LanguageContextModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_LanguageModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_LanguageModelRealmProxy.LanguageModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.LanguageModel.class), (com.torritra.commons.persistent.model.LanguageModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageProgressModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_LanguageProgressModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_LanguageProgressModelRealmProxy.LanguageProgressModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.LanguageProgressModel.class), (com.torritra.commons.persistent.model.LanguageProgressModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguagesContextsListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            // LanguagesContextsListModel begins with the plural Languages, while
            // LanguageContextModel uses the singular. The exact equality test keeps them apart,
            // and each maps to a proxy whose name repeats the class name letter for letter.
            return clazz.cast(com_torritra_commons_persistent_model_LanguagesContextsListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_LanguagesContextsListModelRealmProxy.LanguagesContextsListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.LanguagesContextsListModel.class), (com.torritra.commons.persistent.model.LanguagesContextsListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonContentModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_LessonContentModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_LessonContentModelRealmProxy.LessonContentModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.LessonContentModel.class), (com.torritra.commons.persistent.model.LessonContentModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonTranslationModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_LessonTranslationModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_LessonTranslationModelRealmProxy.LessonTranslationModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.LessonTranslationModel.class), (com.torritra.commons.persistent.model.LessonTranslationModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonUserCompletedModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_LessonUserCompletedModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_LessonUserCompletedModelRealmProxy.LessonUserCompletedModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.LessonUserCompletedModel.class), (com.torritra.commons.persistent.model.LessonUserCompletedModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonUserLikedModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_LessonUserLikedModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_LessonUserLikedModelRealmProxy.LessonUserLikedModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.LessonUserLikedModel.class), (com.torritra.commons.persistent.model.LessonUserLikedModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.MembershipGroupModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_MembershipGroupModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_MembershipGroupModelRealmProxy.MembershipGroupModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.MembershipGroupModel.class), (com.torritra.commons.persistent.model.MembershipGroupModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_MilestoneListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_MilestoneListModelRealmProxy.MilestoneListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.MilestoneListModel.class), (com.torritra.commons.persistent.model.MilestoneListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_MilestoneModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_MilestoneModelRealmProxy.MilestoneModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.MilestoneModel.class), (com.torritra.commons.persistent.model.MilestoneModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneStatsModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_MilestoneStatsModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_MilestoneStatsModelRealmProxy.MilestoneStatsModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.MilestoneStatsModel.class), (com.torritra.commons.persistent.model.MilestoneStatsModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ParagraphModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_ParagraphModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_ParagraphModelRealmProxy.ParagraphModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.ParagraphModel.class), (com.torritra.commons.persistent.model.ParagraphModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.PlaylistLessonListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_PlaylistLessonListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_PlaylistLessonListModelRealmProxy.PlaylistLessonListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.PlaylistLessonListModel.class), (com.torritra.commons.persistent.model.PlaylistLessonListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ProfileModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_ProfileModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_ProfileModelRealmProxy.ProfileModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.ProfileModel.class), (com.torritra.commons.persistent.model.ProfileModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ProfilesModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            // ProfilesModel differs from ProfileModel, tested just above, by one letter only.
            // Exact equality keeps the two apart, and each has its own proxy and column-info type,
            // so an edit made to one branch does not carry over to the other.
            return clazz.cast(com_torritra_commons_persistent_model_ProfilesModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_ProfilesModelRealmProxy.ProfilesModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.ProfilesModel.class), (com.torritra.commons.persistent.model.ProfilesModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmBoolean.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            // For classes in the model.realm subpackage, the proxy name gains the realm_ segment,
            // while the nested column-info type keeps the bare simple name, here
            // RealmBooleanColumnInfo.
            return clazz.cast(com_torritra_commons_persistent_model_realm_RealmBooleanRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_realm_RealmBooleanRealmProxy.RealmBooleanColumnInfo) schema.f.a(com.torritra.commons.persistent.model.realm.RealmBoolean.class), (com.torritra.commons.persistent.model.realm.RealmBoolean) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmInteger.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_realm_RealmIntegerRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_realm_RealmIntegerRealmProxy.RealmIntegerColumnInfo) schema.f.a(com.torritra.commons.persistent.model.realm.RealmInteger.class), (com.torritra.commons.persistent.model.realm.RealmInteger) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmString.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_realm_RealmStringRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_realm_RealmStringRealmProxy.RealmStringColumnInfo) schema.f.a(com.torritra.commons.persistent.model.realm.RealmString.class), (com.torritra.commons.persistent.model.realm.RealmString) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.RecentLessonModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_RecentLessonModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_RecentLessonModelRealmProxy.RecentLessonModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.RecentLessonModel.class), (com.torritra.commons.persistent.model.RecentLessonModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.RecentLessonsModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            // RecentLessonsModel and RecentLessonModel, just above, are separate classes. The
            // plural form has its own proxy and column-info type, which are named with the plural
            // as well.
            return clazz.cast(com_torritra_commons_persistent_model_RecentLessonsModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_RecentLessonsModelRealmProxy.RecentLessonsModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.RecentLessonsModel.class), (com.torritra.commons.persistent.model.RecentLessonsModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.SentenceModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_SentenceModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_SentenceModelRealmProxy.SentenceModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.SentenceModel.class), (com.torritra.commons.persistent.model.SentenceModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ShelvesModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_ShelvesModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_ShelvesModelRealmProxy.ShelvesModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.ShelvesModel.class), (com.torritra.commons.persistent.model.ShelvesModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_SocialSettingsModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_SocialSettingsModelRealmProxy.SocialSettingsModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.SocialSettingsModel.class), (com.torritra.commons.persistent.model.SocialSettingsModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsNetworkModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_SocialSettingsNetworkModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_SocialSettingsNetworkModelRealmProxy.SocialSettingsNetworkModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.SocialSettingsNetworkModel.class), (com.torritra.commons.persistent.model.SocialSettingsNetworkModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsTypeModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_SocialSettingsTypeModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_SocialSettingsTypeModelRealmProxy.SocialSettingsTypeModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.SocialSettingsTypeModel.class), (com.torritra.commons.persistent.model.SocialSettingsTypeModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.StudyStatsTorriTraCountModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            // This test comes before the one for StudyStatsModel. Because equality is exact, a
            // StudyStatsModel object never matches here despite the shared name prefix.
            return clazz.cast(com_torritra_commons_persistent_model_StudyStatsTorriTraCountModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_StudyStatsTorriTraCountModelRealmProxy.StudyStatsTorriTraCountModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.StudyStatsTorriTraCountModel.class), (com.torritra.commons.persistent.model.StudyStatsTorriTraCountModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.StudyStatsModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_StudyStatsModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_StudyStatsModelRealmProxy.StudyStatsModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.StudyStatsModel.class), (com.torritra.commons.persistent.model.StudyStatsModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TagsListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_TagsListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_TagsListModelRealmProxy.TagsListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.TagsListModel.class), (com.torritra.commons.persistent.model.TagsListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TempTextPagesModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_TempTextPagesModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_TempTextPagesModelRealmProxy.TempTextPagesModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.TempTextPagesModel.class), (com.torritra.commons.persistent.model.TempTextPagesModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TokenModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_TokenModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_TokenModelRealmProxy.TokenModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.TokenModel.class), (com.torritra.commons.persistent.model.TokenModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationDataModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_TranslationDataModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_TranslationDataModelRealmProxy.TranslationDataModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.TranslationDataModel.class), (com.torritra.commons.persistent.model.TranslationDataModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_TranslationListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_TranslationListModelRealmProxy.TranslationListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.TranslationListModel.class), (com.torritra.commons.persistent.model.TranslationListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            // TranslationModel is tested after TranslationDataModel and TranslationListModel.
            // Order has no effect on the outcome, because none of these tests can match a class
            // other than its own.
            return clazz.cast(com_torritra_commons_persistent_model_TranslationModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_TranslationModelRealmProxy.TranslationModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.TranslationModel.class), (com.torritra.commons.persistent.model.TranslationModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TransliterationListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_TransliterationListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_TransliterationListModelRealmProxy.TransliterationListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.TransliterationListModel.class), (com.torritra.commons.persistent.model.TransliterationListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TransliterationModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_TransliterationModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_TransliterationModelRealmProxy.TransliterationModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.TransliterationModel.class), (com.torritra.commons.persistent.model.TransliterationModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.UserDictionariesListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_UserDictionariesListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_UserDictionariesListModelRealmProxy.UserDictionariesListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.UserDictionariesListModel.class), (com.torritra.commons.persistent.model.UserDictionariesListModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.UserLimitsModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_UserLimitsModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_UserLimitsModelRealmProxy.UserLimitsModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.UserLimitsModel.class), (com.torritra.commons.persistent.model.UserLimitsModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.VocabularyCardsModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_VocabularyCardsModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_VocabularyCardsModelRealmProxy.VocabularyCardsModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.VocabularyCardsModel.class), (com.torritra.commons.persistent.model.VocabularyCardsModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.WordModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            return clazz.cast(com_torritra_commons_persistent_model_WordModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_WordModelRealmProxy.WordModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.WordModel.class), (com.torritra.commons.persistent.model.WordModel) obj, update, cache, flags));
        } else if (clazz.equals(com.torritra.commons.persistent.model.WordsListModel.class)) {
            RealmSchema schema = realm.j;
            schema.a();
            // As the last test, WordsListModel is found only after 66 failed comparisons. The cost
            // of a lookup grows with the class's position in the chain, but each comparison is
            // only a reference check on Class objects.
            return clazz.cast(com_torritra_commons_persistent_model_WordsListModelRealmProxy.copyOrUpdate(realm, (com_torritra_commons_persistent_model_WordsListModelRealmProxy.WordsListModelColumnInfo) schema.f.a(com.torritra.commons.persistent.model.WordsListModel.class), (com.torritra.commons.persistent.model.WordsListModel) obj, update, cache, flags));
        } else {
            // Reached when clazz equals none of the 67 model classes. One case is a class outside
            // MODEL_CLASSES. Another is a plain subclass of a model class: it is not a
            // RealmObjectProxy, so its own class is used, and equals matches exact classes only.
            // The exception built by getMissingProxyClassException is thrown rather than returned.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds the column info for one model class from schemaInfo by calling the static
     * createColumnInfo of the matching proxy. Unlike copyOrUpdate, it reads no realm or schema, so
     * the result depends only on clazz and schemaInfo. The class is taken as given, so callers
     * must pass the model class itself: a proxy class matches no branch and ends in the exception
     * at the bottom.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // A null clazz stops here with a NullPointerException that carries this message. Without
        // the check, the first clazz.equals call would fail with a NullPointerException that has
        // no message.
        Objects.requireNonNull(clazz, "A class extending RealmObject must be provided");

        // Tests run in the same order as in copyOrUpdate. For example, TokenModel is the 57th
        // class, so 56 tests fail before its branch returns the result of the TokenModel proxy's
        // createColumnInfo.
        if (clazz.equals(com.torritra.commons.persistent.model.BadgeListModel.class)) {
            // Each branch returns the proxy's factory result directly as the ColumnInfo base type,
            // so no cast is needed. schemaInfo is passed on unchanged.
            return com_torritra_commons_persistent_model_BadgeListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.BadgeModel.class)) {
            return com_torritra_commons_persistent_model_BadgeModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.BookmarkModel.class)) {
            return com_torritra_commons_persistent_model_BookmarkModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.CardModel.class)) {
            return com_torritra_commons_persistent_model_CardModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.CardsListModel.class)) {
            return com_torritra_commons_persistent_model_CardsListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeJoinedStatsModel.class)) {
            return com_torritra_commons_persistent_model_ChallengeJoinedStatsModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeListModel.class)) {
            return com_torritra_commons_persistent_model_ChallengeListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeModel.class)) {
            return com_torritra_commons_persistent_model_ChallengeModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeProfileModel.class)) {
            return com_torritra_commons_persistent_model_ChallengeProfileModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeRankingModel.class)) {
            return com_torritra_commons_persistent_model_ChallengeRankingModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeRankingsListModel.class)) {
            return com_torritra_commons_persistent_model_ChallengeRankingsListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeStatsModel.class)) {
            return com_torritra_commons_persistent_model_ChallengeStatsModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeUserModel.class)) {
            return com_torritra_commons_persistent_model_ChallengeUserModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.CollectionLessonModel.class)) {
            return com_torritra_commons_persistent_model_CollectionLessonModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.CollectionModel.class)) {
            return com_torritra_commons_persistent_model_CollectionModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.ContextNotificationModel.class)) {
            return com_torritra_commons_persistent_model_ContextNotificationModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionariesAvailableListModel.class)) {
            return com_torritra_commons_persistent_model_DictionariesAvailableListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionariesAvailableModel.class)) {
            return com_torritra_commons_persistent_model_DictionariesAvailableModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocaleListModel.class)) {
            return com_torritra_commons_persistent_model_DictionaryLocaleListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocaleModel.class)) {
            return com_torritra_commons_persistent_model_DictionaryLocaleModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocalesList.class)) {
            // This branch is for DictionaryLocalesList, not DictionaryLocaleListModel, which is
            // tested two branches earlier. The two names differ only in the placement of an s and
            // in the Model suffix.
            return com_torritra_commons_persistent_model_DictionaryLocalesListRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryModel.class)) {
            return com_torritra_commons_persistent_model_DictionaryModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.HintModel.class)) {
            return com_torritra_commons_persistent_model_HintModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.HomeCollectionListModel.class)) {
            return com_torritra_commons_persistent_model_HomeCollectionListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.HomeLessonListModel.class)) {
            return com_torritra_commons_persistent_model_HomeLessonListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.HomeLessonModel.class)) {
            return com_torritra_commons_persistent_model_HomeLessonModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageContextModel.class)) {
            return com_torritra_commons_persistent_model_LanguageContextModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageModel.class)) {
            return com_torritra_commons_persistent_model_LanguageModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageProgressModel.class)) {
            return com_torritra_commons_persistent_model_LanguageProgressModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguagesContextsListModel.class)) {
            return com_torritra_commons_persistent_model_LanguagesContextsListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonContentModel.class)) {
            return com_torritra_commons_persistent_model_LessonContentModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonTranslationModel.class)) {
            return com_torritra_commons_persistent_model_LessonTranslationModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonUserCompletedModel.class)) {
            return com_torritra_commons_persistent_model_LessonUserCompletedModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonUserLikedModel.class)) {
            return com_torritra_commons_persistent_model_LessonUserLikedModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.MembershipGroupModel.class)) {
            return com_torritra_commons_persistent_model_MembershipGroupModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneListModel.class)) {
            return com_torritra_commons_persistent_model_MilestoneListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneModel.class)) {
            return com_torritra_commons_persistent_model_MilestoneModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneStatsModel.class)) {
            return com_torritra_commons_persistent_model_MilestoneStatsModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.ParagraphModel.class)) {
            return com_torritra_commons_persistent_model_ParagraphModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.PlaylistLessonListModel.class)) {
            return com_torritra_commons_persistent_model_PlaylistLessonListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.ProfileModel.class)) {
            return com_torritra_commons_persistent_model_ProfileModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.ProfilesModel.class)) {
            return com_torritra_commons_persistent_model_ProfilesModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmBoolean.class)) {
            // RealmBoolean, RealmInteger and RealmString are matched by their full package path,
            // so a class with the same simple name in another package does not match these
            // branches.
            return com_torritra_commons_persistent_model_realm_RealmBooleanRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmInteger.class)) {
            return com_torritra_commons_persistent_model_realm_RealmIntegerRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmString.class)) {
            return com_torritra_commons_persistent_model_realm_RealmStringRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.RecentLessonModel.class)) {
            return com_torritra_commons_persistent_model_RecentLessonModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.RecentLessonsModel.class)) {
            return com_torritra_commons_persistent_model_RecentLessonsModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.SentenceModel.class)) {
            return com_torritra_commons_persistent_model_SentenceModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.ShelvesModel.class)) {
            return com_torritra_commons_persistent_model_ShelvesModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsModel.class)) {
            return com_torritra_commons_persistent_model_SocialSettingsModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsNetworkModel.class)) {
            return com_torritra_commons_persistent_model_SocialSettingsNetworkModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsTypeModel.class)) {
            return com_torritra_commons_persistent_model_SocialSettingsTypeModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.StudyStatsTorriTraCountModel.class)) {
            return com_torritra_commons_persistent_model_StudyStatsTorriTraCountModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.StudyStatsModel.class)) {
            return com_torritra_commons_persistent_model_StudyStatsModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.TagsListModel.class)) {
            return com_torritra_commons_persistent_model_TagsListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.TempTextPagesModel.class)) {
            return com_torritra_commons_persistent_model_TempTextPagesModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.TokenModel.class)) {
            return com_torritra_commons_persistent_model_TokenModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationDataModel.class)) {
            return com_torritra_commons_persistent_model_TranslationDataModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationListModel.class)) {
            return com_torritra_commons_persistent_model_TranslationListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationModel.class)) {
            return com_torritra_commons_persistent_model_TranslationModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.TransliterationListModel.class)) {
            return com_torritra_commons_persistent_model_TransliterationListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.TransliterationModel.class)) {
            return com_torritra_commons_persistent_model_TransliterationModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.UserDictionariesListModel.class)) {
            return com_torritra_commons_persistent_model_UserDictionariesListModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.UserLimitsModel.class)) {
            return com_torritra_commons_persistent_model_UserLimitsModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.VocabularyCardsModel.class)) {
            return com_torritra_commons_persistent_model_VocabularyCardsModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.WordModel.class)) {
            return com_torritra_commons_persistent_model_WordModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.torritra.commons.persistent.model.WordsListModel.class)) {
            // The last branch, again reached after 66 failed tests. Any class added after
            // WordsListModel in the other chains must also be added before the else below.
            return com_torritra_commons_persistent_model_WordsListModelRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // A class that is not in the list, including a proxy class passed by mistake, falls
            // through to here, and the exception from getMissingProxyClassException is thrown.
            throw getMissingProxyClassException(clazz);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The model class is the superclass of the proxy
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // A plain model instance passed here would yield the superclass of the model rather than
        // the model itself, so it matches no branch unless that superclass is also a listed model.
        // A null realmObject fails at getClass with a NullPointerException before any test runs.
        if (clazz.equals(com.torritra.commons.persistent.model.BadgeListModel.class)) {
            // For a BadgeListModel proxy, getSuperclass gives BadgeListModel, so this first test
            // matches, and the proxy's createDetachedCopy receives the object cast to
            // BadgeListModel. The starting depth of 0 and the caller's maxDepth are passed
            // unchanged.
            return (E) clazz.cast(com_torritra_commons_persistent_model_BadgeListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.BadgeListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.BadgeModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_BadgeModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.BadgeModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.BookmarkModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_BookmarkModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.BookmarkModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.CardModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_CardModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.CardModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.CardsListModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_CardsListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.CardsListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeJoinedStatsModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_ChallengeJoinedStatsModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.ChallengeJoinedStatsModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeListModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_ChallengeListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.ChallengeListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_ChallengeModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.ChallengeModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeProfileModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_ChallengeProfileModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.ChallengeProfileModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeRankingModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_ChallengeRankingModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.ChallengeRankingModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeRankingsListModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_ChallengeRankingsListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.ChallengeRankingsListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeStatsModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_ChallengeStatsModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.ChallengeStatsModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeUserModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_ChallengeUserModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.ChallengeUserModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.CollectionLessonModel.class)) {
            // The cache map given by the caller is handed straight to the proxy helper. This
            // method neither reads it nor adds to it.
            return (E) clazz.cast(com_torritra_commons_persistent_model_CollectionLessonModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.CollectionLessonModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.CollectionModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_CollectionModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.CollectionModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ContextNotificationModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_ContextNotificationModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.ContextNotificationModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionariesAvailableListModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_DictionariesAvailableListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.DictionariesAvailableListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionariesAvailableModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_DictionariesAvailableModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.DictionariesAvailableModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocaleListModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_DictionaryLocaleListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.DictionaryLocaleListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocaleModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_DictionaryLocaleModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.DictionaryLocaleModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocalesList.class)) {
            // DictionaryLocalesList is cast with its own exact name here. Casting to
            // DictionaryLocaleListModel instead would throw a ClassCastException, because the
            // classes are unrelated by name alone.
            return (E) clazz.cast(com_torritra_commons_persistent_model_DictionaryLocalesListRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.DictionaryLocalesList) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_DictionaryModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.DictionaryModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.HintModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_HintModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.HintModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.HomeCollectionListModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_HomeCollectionListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.HomeCollectionListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.HomeLessonListModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_HomeLessonListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.HomeLessonListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.HomeLessonModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_HomeLessonModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.HomeLessonModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageContextModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_LanguageContextModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.LanguageContextModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_LanguageModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.LanguageModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageProgressModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_LanguageProgressModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.LanguageProgressModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguagesContextsListModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_LanguagesContextsListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.LanguagesContextsListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonContentModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_LessonContentModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.LessonContentModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonTranslationModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_LessonTranslationModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.LessonTranslationModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonUserCompletedModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_LessonUserCompletedModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.LessonUserCompletedModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonUserLikedModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_LessonUserLikedModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.LessonUserLikedModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.MembershipGroupModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_MembershipGroupModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.MembershipGroupModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneListModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_MilestoneListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.MilestoneListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_MilestoneModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.MilestoneModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneStatsModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_MilestoneStatsModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.MilestoneStatsModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ParagraphModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_ParagraphModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.ParagraphModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.PlaylistLessonListModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_PlaylistLessonListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.PlaylistLessonListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ProfileModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_ProfileModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.ProfileModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ProfilesModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_ProfilesModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.ProfilesModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmBoolean.class)) {
            // The realm-subpackage classes use the same shape as the others. Only the package
            // segment in the cast and in the proxy name differs.
            return (E) clazz.cast(com_torritra_commons_persistent_model_realm_RealmBooleanRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.realm.RealmBoolean) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmInteger.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_realm_RealmIntegerRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.realm.RealmInteger) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmString.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_realm_RealmStringRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.realm.RealmString) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.RecentLessonModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_RecentLessonModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.RecentLessonModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.RecentLessonsModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_RecentLessonsModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.RecentLessonsModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.SentenceModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_SentenceModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.SentenceModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.ShelvesModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_ShelvesModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.ShelvesModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_SocialSettingsModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.SocialSettingsModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsNetworkModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_SocialSettingsNetworkModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.SocialSettingsNetworkModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsTypeModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_SocialSettingsTypeModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.SocialSettingsTypeModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.StudyStatsTorriTraCountModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_StudyStatsTorriTraCountModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.StudyStatsTorriTraCountModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.StudyStatsModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_StudyStatsModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.StudyStatsModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TagsListModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_TagsListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.TagsListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TempTextPagesModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_TempTextPagesModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.TempTextPagesModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TokenModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_TokenModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.TokenModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationDataModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_TranslationDataModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.TranslationDataModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationListModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_TranslationListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.TranslationListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_TranslationModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.TranslationModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TransliterationListModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_TransliterationListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.TransliterationListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.TransliterationModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_TransliterationModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.TransliterationModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.UserDictionariesListModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_UserDictionariesListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.UserDictionariesListModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.UserLimitsModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_UserLimitsModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.UserLimitsModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.VocabularyCardsModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_VocabularyCardsModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.VocabularyCardsModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.WordModel.class)) {
            return (E) clazz.cast(com_torritra_commons_persistent_model_WordModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.WordModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.torritra.commons.persistent.model.WordsListModel.class)) {
            // WordsListModel is the last test. A proxy of it reaches this branch after 66 failed
            // comparisons.
            return (E) clazz.cast(com_torritra_commons_persistent_model_WordsListModelRealmProxy.createDetachedCopy((com.torritra.commons.persistent.model.WordsListModel) realmObject, 0, maxDepth, cache));
        } else {
            // Reached when the superclass of realmObject is not a listed model, for example when a
            // plain unmanaged model instance is passed, whose superclass is whatever the model
            // extends. The exception from getMissingProxyClassException is thrown.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds a fresh HashMap on every call, keyed by the same 67 classes as MODEL_CLASSES, with
     * each value taken from the matching proxy's static getExpectedObjectSchemaInfo. The map is
     * not wrapped, so a caller may change the copy it receives without affecting later calls, and
     * each call makes 67 proxy calls. The keys must stay in step with MODEL_CLASSES and the
     * dispatch chains, so that every class with a schema entry can also be copied, instantiated
     * and named.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // As with MODEL_CLASSES, 67 is the initial capacity. HashMap rounds it up to 128 slots
        // with a threshold of 96, so the 67 puts below cause no resize.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(67);
        // put replaces any earlier value for the same key, so a class listed twice would keep only
        // its later schema info. Each class appears once here.
        map.put(com.torritra.commons.persistent.model.BadgeListModel.class, com_torritra_commons_persistent_model_BadgeListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.BadgeModel.class, com_torritra_commons_persistent_model_BadgeModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.BookmarkModel.class, com_torritra_commons_persistent_model_BookmarkModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.CardModel.class, com_torritra_commons_persistent_model_CardModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.CardsListModel.class, com_torritra_commons_persistent_model_CardsListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.ChallengeJoinedStatsModel.class, com_torritra_commons_persistent_model_ChallengeJoinedStatsModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.ChallengeListModel.class, com_torritra_commons_persistent_model_ChallengeListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.ChallengeModel.class, com_torritra_commons_persistent_model_ChallengeModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.ChallengeProfileModel.class, com_torritra_commons_persistent_model_ChallengeProfileModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.ChallengeRankingModel.class, com_torritra_commons_persistent_model_ChallengeRankingModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.ChallengeRankingsListModel.class, com_torritra_commons_persistent_model_ChallengeRankingsListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.ChallengeStatsModel.class, com_torritra_commons_persistent_model_ChallengeStatsModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.ChallengeUserModel.class, com_torritra_commons_persistent_model_ChallengeUserModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.CollectionLessonModel.class, com_torritra_commons_persistent_model_CollectionLessonModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.CollectionModel.class, com_torritra_commons_persistent_model_CollectionModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.ContextNotificationModel.class, com_torritra_commons_persistent_model_ContextNotificationModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.DictionariesAvailableListModel.class, com_torritra_commons_persistent_model_DictionariesAvailableListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.DictionariesAvailableModel.class, com_torritra_commons_persistent_model_DictionariesAvailableModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.DictionaryLocaleListModel.class, com_torritra_commons_persistent_model_DictionaryLocaleListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.DictionaryLocaleModel.class, com_torritra_commons_persistent_model_DictionaryLocaleModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.DictionaryLocalesList.class, com_torritra_commons_persistent_model_DictionaryLocalesListRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.DictionaryModel.class, com_torritra_commons_persistent_model_DictionaryModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.HintModel.class, com_torritra_commons_persistent_model_HintModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.HomeCollectionListModel.class, com_torritra_commons_persistent_model_HomeCollectionListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.HomeLessonListModel.class, com_torritra_commons_persistent_model_HomeLessonListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.HomeLessonModel.class, com_torritra_commons_persistent_model_HomeLessonModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.LanguageContextModel.class, com_torritra_commons_persistent_model_LanguageContextModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.LanguageModel.class, com_torritra_commons_persistent_model_LanguageModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.LanguageProgressModel.class, com_torritra_commons_persistent_model_LanguageProgressModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.LanguagesContextsListModel.class, com_torritra_commons_persistent_model_LanguagesContextsListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.LessonContentModel.class, com_torritra_commons_persistent_model_LessonContentModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.LessonTranslationModel.class, com_torritra_commons_persistent_model_LessonTranslationModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.LessonUserCompletedModel.class, com_torritra_commons_persistent_model_LessonUserCompletedModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.LessonUserLikedModel.class, com_torritra_commons_persistent_model_LessonUserLikedModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.MembershipGroupModel.class, com_torritra_commons_persistent_model_MembershipGroupModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.MilestoneListModel.class, com_torritra_commons_persistent_model_MilestoneListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.MilestoneModel.class, com_torritra_commons_persistent_model_MilestoneModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.MilestoneStatsModel.class, com_torritra_commons_persistent_model_MilestoneStatsModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.ParagraphModel.class, com_torritra_commons_persistent_model_ParagraphModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.PlaylistLessonListModel.class, com_torritra_commons_persistent_model_PlaylistLessonListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.ProfileModel.class, com_torritra_commons_persistent_model_ProfileModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.ProfilesModel.class, com_torritra_commons_persistent_model_ProfilesModelRealmProxy.getExpectedObjectSchemaInfo());
        // The realm-subpackage classes are keyed by their own Class objects, so their entries
        // cannot collide with those of same-named classes elsewhere.
        map.put(com.torritra.commons.persistent.model.realm.RealmBoolean.class, com_torritra_commons_persistent_model_realm_RealmBooleanRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.realm.RealmInteger.class, com_torritra_commons_persistent_model_realm_RealmIntegerRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.realm.RealmString.class, com_torritra_commons_persistent_model_realm_RealmStringRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.RecentLessonModel.class, com_torritra_commons_persistent_model_RecentLessonModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.RecentLessonsModel.class, com_torritra_commons_persistent_model_RecentLessonsModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.SentenceModel.class, com_torritra_commons_persistent_model_SentenceModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.ShelvesModel.class, com_torritra_commons_persistent_model_ShelvesModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.SocialSettingsModel.class, com_torritra_commons_persistent_model_SocialSettingsModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.SocialSettingsNetworkModel.class, com_torritra_commons_persistent_model_SocialSettingsNetworkModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.SocialSettingsTypeModel.class, com_torritra_commons_persistent_model_SocialSettingsTypeModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.StudyStatsTorriTraCountModel.class, com_torritra_commons_persistent_model_StudyStatsTorriTraCountModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.StudyStatsModel.class, com_torritra_commons_persistent_model_StudyStatsModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.TagsListModel.class, com_torritra_commons_persistent_model_TagsListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.TempTextPagesModel.class, com_torritra_commons_persistent_model_TempTextPagesModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.TokenModel.class, com_torritra_commons_persistent_model_TokenModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.TranslationDataModel.class, com_torritra_commons_persistent_model_TranslationDataModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.TranslationListModel.class, com_torritra_commons_persistent_model_TranslationListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.TranslationModel.class, com_torritra_commons_persistent_model_TranslationModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.TransliterationListModel.class, com_torritra_commons_persistent_model_TransliterationListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.TransliterationModel.class, com_torritra_commons_persistent_model_TransliterationModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.UserDictionariesListModel.class, com_torritra_commons_persistent_model_UserDictionariesListModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.UserLimitsModel.class, com_torritra_commons_persistent_model_UserLimitsModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.VocabularyCardsModel.class, com_torritra_commons_persistent_model_VocabularyCardsModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.WordModel.class, com_torritra_commons_persistent_model_WordModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(com.torritra.commons.persistent.model.WordsListModel.class, com_torritra_commons_persistent_model_WordsListModelRealmProxy.getExpectedObjectSchemaInfo());
        // The caller receives the map itself, which is a new object each time, not a view of
        // shared state.
        return map;
    }

    /**
     * Returns the shared unmodifiable set without copying it. Because the set is built once in the
     * static block, repeated calls return the identical object and cost only a field read.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Returns a fixed string for each model class, equal to its simple class name without the
     * package. For example, com.torritra.commons.persistent.model.realm.RealmString yields
     * "RealmString", with no trace of the realm subpackage. The 67 strings are pairwise distinct,
     * so no two model classes share a result. A null clazz fails with a NullPointerException at
     * the first equals call, because this method has no requireNonNull check.
     */
    @Override
    public String h(Class<? extends RealmModel> clazz) {
        // The strings are literals, not calls to clazz.getSimpleName(). Renaming a model class
        // changes the test here but not the returned string until the literal is edited as well.
        if (clazz.equals(com.torritra.commons.persistent.model.BadgeListModel.class)) {
            return "BadgeListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.BadgeModel.class)) {
            return "BadgeModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.BookmarkModel.class)) {
            return "BookmarkModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.CardModel.class)) {
            return "CardModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.CardsListModel.class)) {
            return "CardsListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeJoinedStatsModel.class)) {
            return "ChallengeJoinedStatsModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeListModel.class)) {
            return "ChallengeListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeModel.class)) {
            return "ChallengeModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeProfileModel.class)) {
            return "ChallengeProfileModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeRankingModel.class)) {
            return "ChallengeRankingModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeRankingsListModel.class)) {
            return "ChallengeRankingsListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeStatsModel.class)) {
            return "ChallengeStatsModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeUserModel.class)) {
            return "ChallengeUserModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.CollectionLessonModel.class)) {
            return "CollectionLessonModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.CollectionModel.class)) {
            return "CollectionModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.ContextNotificationModel.class)) {
            return "ContextNotificationModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionariesAvailableListModel.class)) {
            return "DictionariesAvailableListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionariesAvailableModel.class)) {
            return "DictionariesAvailableModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocaleListModel.class)) {
            return "DictionaryLocaleListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocaleModel.class)) {
            return "DictionaryLocaleModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocalesList.class)) {
            // The returned string follows the class name exactly, including its lack of the Model
            // suffix, and it differs from the "DictionaryLocaleListModel" returned a few branches
            // earlier.
            return "DictionaryLocalesList";
        } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryModel.class)) {
            return "DictionaryModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.HintModel.class)) {
            return "HintModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.HomeCollectionListModel.class)) {
            return "HomeCollectionListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.HomeLessonListModel.class)) {
            return "HomeLessonListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.HomeLessonModel.class)) {
            return "HomeLessonModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageContextModel.class)) {
            return "LanguageContextModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageModel.class)) {
            return "LanguageModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageProgressModel.class)) {
            return "LanguageProgressModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.LanguagesContextsListModel.class)) {
            return "LanguagesContextsListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonContentModel.class)) {
            return "LessonContentModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonTranslationModel.class)) {
            return "LessonTranslationModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonUserCompletedModel.class)) {
            return "LessonUserCompletedModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.LessonUserLikedModel.class)) {
            return "LessonUserLikedModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.MembershipGroupModel.class)) {
            return "MembershipGroupModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneListModel.class)) {
            return "MilestoneListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneModel.class)) {
            return "MilestoneModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneStatsModel.class)) {
            return "MilestoneStatsModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.ParagraphModel.class)) {
            return "ParagraphModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.PlaylistLessonListModel.class)) {
            return "PlaylistLessonListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.ProfileModel.class)) {
            return "ProfileModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.ProfilesModel.class)) {
            return "ProfilesModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmBoolean.class)) {
            // The three realm-subpackage classes return bare names such as "RealmBoolean", the
            // same form as the classes in the parent package.
            return "RealmBoolean";
        } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmInteger.class)) {
            return "RealmInteger";
        } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmString.class)) {
            return "RealmString";
        } else if (clazz.equals(com.torritra.commons.persistent.model.RecentLessonModel.class)) {
            return "RecentLessonModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.RecentLessonsModel.class)) {
            return "RecentLessonsModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.SentenceModel.class)) {
            return "SentenceModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.ShelvesModel.class)) {
            return "ShelvesModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsModel.class)) {
            return "SocialSettingsModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsNetworkModel.class)) {
            return "SocialSettingsNetworkModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsTypeModel.class)) {
            return "SocialSettingsTypeModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.StudyStatsTorriTraCountModel.class)) {
            // The string keeps the mixed case of the class name exactly as written.
            return "StudyStatsTorriTraCountModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.StudyStatsModel.class)) {
            return "StudyStatsModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.TagsListModel.class)) {
            return "TagsListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.TempTextPagesModel.class)) {
            return "TempTextPagesModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.TokenModel.class)) {
            return "TokenModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationDataModel.class)) {
            return "TranslationDataModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationListModel.class)) {
            return "TranslationListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationModel.class)) {
            return "TranslationModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.TransliterationListModel.class)) {
            return "TransliterationListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.TransliterationModel.class)) {
            return "TransliterationModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.UserDictionariesListModel.class)) {
            return "UserDictionariesListModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.UserLimitsModel.class)) {
            return "UserLimitsModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.VocabularyCardsModel.class)) {
            return "VocabularyCardsModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.WordModel.class)) {
            return "WordModel";
        } else if (clazz.equals(com.torritra.commons.persistent.model.WordsListModel.class)) {
            // The last named class. Like every other branch, it returns a non-empty literal.
            return "WordsListModel";
        } else {
            // An unlisted class ends here, including a proxy class, because proxy classes are not
            // among the tested model classes. The thrown exception replaces any return value.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates the proxy object for clazz with the no-argument constructor of its generated proxy,
     * while the given realm, row, column info, default-value flag and list of excluded field names
     * sit in the shared object context. The values are placed in the context just before the
     * constructor runs and are removed in the finally block whatever happens, so they are present
     * only for the span of this call. baseRealm arrives as Object and is cast to BaseRealm when it
     * is stored.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context object is fetched once, before the try, so the finally block clears the same
        // object that set filled.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // set runs before the null check on clazz, so a null clazz throws its
            // NullPointerException after the context has been filled, and the finally block still
            // clears it. If baseRealm is not a BaseRealm, the cast in the argument list throws a
            // ClassCastException before set runs, and the context is cleared all the same.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            Objects.requireNonNull(clazz, "A class extending RealmObject must be provided");

            // Tests run in the same order as in the other chains. For example, for WordModel, 65
            // tests fail before its proxy is constructed.
            if (clazz.equals(com.torritra.commons.persistent.model.BadgeListModel.class)) {
                // clazz.cast checks that the new proxy is an instance of the requested model class
                // before it is returned as E. A ClassCastException from that check still passes
                // through the finally block.
                return clazz.cast(new com_torritra_commons_persistent_model_BadgeListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.BadgeModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_BadgeModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.BookmarkModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_BookmarkModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.CardModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_CardModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.CardsListModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_CardsListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeJoinedStatsModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_ChallengeJoinedStatsModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeListModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_ChallengeListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_ChallengeModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeProfileModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_ChallengeProfileModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeRankingModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_ChallengeRankingModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeRankingsListModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_ChallengeRankingsListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeStatsModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_ChallengeStatsModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.ChallengeUserModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_ChallengeUserModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.CollectionLessonModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_CollectionLessonModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.CollectionModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_CollectionModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.ContextNotificationModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_ContextNotificationModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.DictionariesAvailableListModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_DictionariesAvailableListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.DictionariesAvailableModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_DictionariesAvailableModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocaleListModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_DictionaryLocaleListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocaleModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_DictionaryLocaleModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryLocalesList.class)) {
                // DictionaryLocalesList gets its own proxy, separate from the
                // DictionaryLocaleListModel proxy constructed two branches earlier.
                return clazz.cast(new com_torritra_commons_persistent_model_DictionaryLocalesListRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.DictionaryModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_DictionaryModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.HintModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_HintModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.HomeCollectionListModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_HomeCollectionListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.HomeLessonListModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_HomeLessonListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.HomeLessonModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_HomeLessonModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageContextModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_LanguageContextModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_LanguageModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.LanguageProgressModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_LanguageProgressModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.LanguagesContextsListModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_LanguagesContextsListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.LessonContentModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_LessonContentModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.LessonTranslationModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_LessonTranslationModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.LessonUserCompletedModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_LessonUserCompletedModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.LessonUserLikedModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_LessonUserLikedModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.MembershipGroupModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_MembershipGroupModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneListModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_MilestoneListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_MilestoneModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.MilestoneStatsModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_MilestoneStatsModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.ParagraphModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_ParagraphModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.PlaylistLessonListModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_PlaylistLessonListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.ProfileModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_ProfileModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.ProfilesModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_ProfilesModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmBoolean.class)) {
                // The realm-subpackage proxies are constructed the same way as the others, with no
                // arguments.
                return clazz.cast(new com_torritra_commons_persistent_model_realm_RealmBooleanRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmInteger.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_realm_RealmIntegerRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.realm.RealmString.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_realm_RealmStringRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.RecentLessonModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_RecentLessonModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.RecentLessonsModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_RecentLessonsModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.SentenceModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_SentenceModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.ShelvesModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_ShelvesModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_SocialSettingsModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsNetworkModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_SocialSettingsNetworkModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.SocialSettingsTypeModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_SocialSettingsTypeModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.StudyStatsTorriTraCountModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_StudyStatsTorriTraCountModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.StudyStatsModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_StudyStatsModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.TagsListModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_TagsListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.TempTextPagesModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_TempTextPagesModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.TokenModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_TokenModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationDataModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_TranslationDataModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationListModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_TranslationListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.TranslationModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_TranslationModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.TransliterationListModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_TransliterationListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.TransliterationModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_TransliterationModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.UserDictionariesListModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_UserDictionariesListModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.UserLimitsModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_UserLimitsModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.VocabularyCardsModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_VocabularyCardsModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.WordModel.class)) {
                return clazz.cast(new com_torritra_commons_persistent_model_WordModelRealmProxy());
            } else if (clazz.equals(com.torritra.commons.persistent.model.WordsListModel.class)) {
                // The last branch, WordsListModel, is reached after 66 failed tests.
                return clazz.cast(new com_torritra_commons_persistent_model_WordsListModelRealmProxy());
            } else {
                // The exception is thrown inside the try, so the context is cleared before the
                // exception leaves the method.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // A single clear here covers every exit path: a normal return, an unknown class, a
            // null clazz, a failed cast and any exception from a proxy constructor.
            objectContext.clear();
        }
    }

    /**
     * Returns true without any condition; the result does not depend on state or arguments.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
